// Stand-in for Google Play services maps' GoogleMap: keeps what it is given (markers, circles, polylines, camera,
// map type, traffic, buildings) and hands it back; draws nothing. My location comes from the device's LocationManager;
// a tap on a marker comes in through performMarkerClick.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

	private final Context mContext;
	private final SupportMapFragment mFragment;
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Circle> mCircles = new ArrayList<Circle>();
	private final List<Polyline> mPolylines = new ArrayList<Polyline>();
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
	private int mMapType = MAP_TYPE_NORMAL;
	private boolean mTraffic = false, mBuildings = true, mMyLocation = false;

	private OnMarkerClickListener mMarkerClickListener;
	private OnMyLocationChangeListener mMyLocationChangeListener;

	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (mMyLocationChangeListener != null)
				mMyLocationChangeListener.onMyLocationChange(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	GoogleMap(Context context, SupportMapFragment fragment) {
		mContext = context;
		mFragment = fragment;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	/** Nothing taps the stand-in map itself or an info window: these listeners are never called. */
	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		mMyLocationChangeListener = listener;
	}

	/** Listens to the device's location providers while enabled. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == mMyLocation)
			return;
		mMyLocation = enabled;
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (!enabled) {
			lm.removeUpdates(mLocationListener);
			return;
		}
		// GoogleMap draws a my-location layer fed by its own location source; this stub draws
		// nothing and relays every fix from each non-passive provider to the listener, with no
		// minimum time or distance.
		for (String provider : lm.getAllProviders()) {
			if (LocationManager.PASSIVE_PROVIDER.equals(provider))
				continue;
			try {
				lm.requestLocationUpdates(provider, 0, 0, mLocationListener, Looper.getMainLooper());
			} catch (RuntimeException e) {
				// no permission or no such provider: no fixes from it, as on a device
			}
		}
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public int getMapType() {
		return mMapType;
	}

	public void setTrafficEnabled(boolean enabled) {
		mTraffic = enabled;
	}

	public boolean isTrafficEnabled() {
		return mTraffic;
	}

	public void setBuildingsEnabled(boolean enabled) {
		mBuildings = enabled;
	}

	public boolean isBuildingsEnabled() {
		return mBuildings;
	}

	public void moveCamera(CameraUpdate update) {
		// Zoom is held to a fixed 2 to 21 here; GoogleMap's own limits vary with map type and
		// place.
		if (update.bounds != null)
			mCamera = fit(update.bounds, update.padding);
		else
			mCamera = new CameraPosition(update.target, clampZoom(update.zoom));
	}

	/** Ends where moveCamera would, at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	/** The region the camera shows on a map the size of the fragment's view (in dp, 256 dp per world tile). */
	public Projection getProjection() {
		double scale = 256 * Math.pow(2, mCamera.zoom);
		double halfW = width() / 2 / scale, halfH = height() / 2 / scale;
		double x = x(mCamera.target.longitude), y = y(mCamera.target.latitude);
		double west = halfW >= 0.5 ? -180 : lng(x - halfW), east = halfW >= 0.5 ? 179.999999 : lng(x + halfW);
		LatLng sw = new LatLng(lat(Math.min(1, y + halfH)), west);
		LatLng ne = new LatLng(lat(Math.max(0, y - halfH)), east);
		return new Projection(new VisibleRegion(new LatLngBounds(sw, ne)));
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, mMarkers);
		mMarkers.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options, mCircles);
		mCircles.add(circle);
		return circle;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options, mPolylines);
		mPolylines.add(polyline);
		return polyline;
	}

	public void clear() {
		for (Marker marker : getMarkers())
			marker.remove();
		mCircles.clear();
		mPolylines.clear();
	}

	/**
	 * GoogleMap has no getMarkers, getCircles or getPolylines; this stub adds them, each returning
	 * a copy of its list, so clear() can remove markers while it loops.
	 */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}

	public List<Circle> getCircles() {
		return new ArrayList<Circle>(mCircles);
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(mPolylines);
	}

	/** A tap on a marker: unless the listener consumes it, its info window opens and the camera centres on it. */
	public void performMarkerClick(Marker marker) {
		// GoogleMap itself has no such method; here a marker not in this map's list, whether
		// removed or added to another map, is ignored.
		if (!mMarkers.contains(marker))
			return;
		if (mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker))
			return;
		for (Marker other : mMarkers)
			other.hideInfoWindow();
		marker.showInfoWindow();
		mCamera = new CameraPosition(marker.getPosition(), mCamera.zoom);
	}

	private CameraPosition fit(LatLngBounds bounds, int padding) {
		double w = width(), h = height();
		if (w <= 0 || h <= 0)
			throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
		float density = mContext.getResources().getDisplayMetrics().density;
		w -= 2 * padding / density;
		h -= 2 * padding / density;
		double x1 = x(bounds.southwest.longitude), dx = x(bounds.northeast.longitude) - x1;
		if (dx < 0)
			dx += 1;
		double y1 = y(bounds.northeast.latitude), y2 = y(bounds.southwest.latitude);
		double zoom = w <= 0 || h <= 0 ? MIN_ZOOM
				: Math.min(Math.log(w / (256 * dx)), Math.log(h / (256 * (y2 - y1)))) / Math.log(2);
		return new CameraPosition(new LatLng(lat((y1 + y2) / 2), lng(x1 + dx / 2)), clampZoom((float) zoom));
	}

	private static float clampZoom(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	private double width() {
		View view = mFragment.getView();
		return view == null ? 0 : view.getWidth() / mContext.getResources().getDisplayMetrics().density;
	}

	private double height() {
		View view = mFragment.getView();
		return view == null ? 0 : view.getHeight() / mContext.getResources().getDisplayMetrics().density;
	}

	// Web Mercator, world coordinates 0..1
	private static double x(double lng) {
		return (lng + 180) / 360;
	}

	private static double y(double lat) {
		double sin = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static double lng(double x) {
		return x * 360 - 180;
	}

	private static double lat(double y) {
		return 90 - Math.toDegrees(2 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)));
	}
}
