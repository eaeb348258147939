/*
 * Shows a Google map around the device's position, loads points of interest near it and draws a
 * route to the place the user picks. onCreate reads a restart flag, loads preferences, inflates
 * the layout and binds the map fragment. The first location fix draws the search circle, sets the
 * first camera view and starts the search. Locations passed to update become markers in
 * mPlacesLayer, each keyed to its location id. Tapping a marker selects that id and opens the
 * place menu, whose travel-mode buttons load a route that is drawn as a polyline. Shared state
 * sits in static fields of CMAP_Application and in the FirstPull and refresh flags.
 */
package mc.bluewave.cmap.activities.location;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.location.Itinerary;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.tools.location.Locations_Helper;
import mc.bluewave.cmap.tools.location.Marker_Helper;
import mc.bluewave.cmap.tools.location.S_InterestPlaces;
import mc.bluewave.cmap.tools.location.S_Itinerary;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class GoogleMapActivity extends FragmentActivity implements Observer,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener {

	private GoogleMap mMap;
	private UiSettings mUiSettings;
	private Preferences prefs;
	/**
	 * Maps each drawn place marker to its location id. It is created lazily by _AddPlaceMarker and
	 * set back to null when places are removed, so every reader checks for null first.
	 */
	private Hashtable<Marker, String> mPlacesLayer;
	/**
	 * Route polyline on the map. It is set together with mItinerary in _AddItinerary and cleared
	 * together with it in _RemoveTravel.
	 */
	private Polyline mItineraryLayer;
	private Circle mSearchCircleLayer;
	private RelativeLayout root;
	private ProgressBar dialog;
	private LinearLayout mPlaceInfosMenu;
	private LinearLayout mTravelMenu;
	/**
	 * Button ids of the four travel modes, in the order that _SetUpTravelMode and openTravelMode
	 * walk through them.
	 */
	private int[] mTravelModes = { R.id.driving, R.id.bicycling, R.id.walking,
			R.id.transit };


	/**
	 * Route last loaded. shouldShowDirections compares its id with the selected place.
	 */
	private Itinerary mItinerary;

	/**
	 * True while all four mode buttons are shown, so _SetTravelMode can toggle between the open
	 * and collapsed menu.
	 */
	private boolean mTravelModesOpen = false;
	/**
	 * restart comes from the "Restart" extra. refresh asks for the search to run again on the next
	 * resume or location fix. FirstPull stays true until the first search ends, and it gates the
	 * first zoom, circle and route.
	 */
	private boolean restart = false, refresh = false, FirstPull = true;
	/**
	 * Id of the place whose marker was last tapped. It stays null until a marker is tapped, and it
	 * becomes null if the tapped marker is not in mPlacesLayer.
	 */
	private String mSelectedLocId = null;
	private ImageButton _DirectionsButton;
	private ImageButton _RefreshButton;
	private View mMenuSeparator;
	private View travelSeparator1, travelSeparator2, travelSeparator3;
	/**
	 * Cleared by _CheckSearchIds when there are no ids to search, and nothing here sets it back,
	 * so later searches only hide the progress bar.
	 */
	private boolean _SearchEnabled = true;
	private String _SearchIds = "";
	/**
	 * Observable taken from the first update call. ClearMap detaches every observer from it.
	 */
	private Observable observable;
	/**
	 * True from onCreate until the onResume that follows it, so onResume can tell a fresh start
	 * from a return.
	 */
	private boolean _FromCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			// A null domain means the app state is missing, so UtilityClass._Start runs instead of
			// building this screen.
			if (CMAP_Application.domain != null)
			{
				getExtras();
				_FromCreate = true;
				// A restart instance has already finished itself and launched a fresh copy, so it
				// skips building its own view.
				if (!restart)
				{
					_InitDataHelpers();
					setUpMapContent(savedInstanceState);
				}
			}
			else
				UtilityClass._Start(this);
		}catch (Exception e) {
			// Any failure while setting up restarts the whole application.
			Log.e("[Map Activity]", "Exit: " , e);
			UtilityClass._ReStart_Application(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mMap is still null if Play services were missing or the map was not ready, so binding is
		// tried again. Passing !_FromCreate keeps the resume right after onCreate from showing the
		// error dialog a second time; later resumes may show it.
		if (mMap == null)
			_SetUpMapView(null, !_FromCreate);
		else if (refresh)
			_SearchPlaces(null);
		// Any later resume counts as a return.
		_FromCreate = false;
	}

	private void _InitDataHelpers() {
		prefs = new Preferences(this);
		// prefs is later used to find locations by id and is handed to the search and route
		// helpers.
		prefs.getGeoCommand();
	}

	private void _CheckSearchIds() {
		_SearchIds = Locations_Helper._IDString(this);
		// With no ids there is nothing to search, so the refresh button is hidden and searching is
		// switched off.
		if (UtilityClass.IsNullOrEmpty(_SearchIds))
		{
			_HideRefreshButton();
			hidePrgDlg();
			_SearchEnabled = false;
		}
	}

	private void getExtras() {
		Bundle objetbundle = this.getIntent().getExtras();
		if (objetbundle != null) {
			// A missing extra counts as no restart.
			restart = objetbundle.getBoolean("Restart", false);
			if (restart)
				_StartNewMap(objetbundle);
		}
	}

	private void _StartNewMap(Bundle objetbundle) {
		// Finishes this instance and starts a new one from the same intent. Restart is set to
		// false first so the new copy builds normally instead of relaunching again.
		finish();
		Intent mapIntemt = getIntent();
		objetbundle.putBoolean("Restart", false);
		mapIntemt.putExtras(objetbundle);
		startActivity(mapIntemt);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	private void setUpMapContent(Bundle savedInstanceState) {
		setContentView(R.layout.google_map_fragment);
		root = (RelativeLayout) findViewById(R.id.top);
		StyleUtilityClass.setBackgroundColor(this, root);
		_SetUpDescriptionMenu();
		// Runs after _SetUpDescriptionMenu because it hides the refresh button found there, and
		// showPrgDlg also needs that button.
		_CheckSearchIds();
		_SetUpMapView(savedInstanceState, _FromCreate);
	}

	private void _SetUpDescriptionMenu() {
		_RefreshButton = (ImageButton) findViewById(R.id.refresh);
		_DirectionsButton = (ImageButton) findViewById(R.id.directions);
		mPlaceInfosMenu = (LinearLayout) findViewById(R.id.placeinfos_menu);
		mTravelMenu = (LinearLayout) findViewById(R.id.travel_menu);
		mMenuSeparator = findViewById(R.id.separotor);
		travelSeparator1 = findViewById(R.id.s1);
		travelSeparator2 = findViewById(R.id.s2);
		travelSeparator3 = findViewById(R.id.s3);
	}

	private void setTravelModesSeparators(boolean show)
	{
		try {
			travelSeparator1.setVisibility(show ? View.VISIBLE : View.GONE);
			travelSeparator2.setVisibility(show ? View.VISIBLE : View.GONE);
			travelSeparator3.setVisibility(!show ? View.GONE : View.VISIBLE);
		} catch (Exception e) {
		}

	}
	
	private void _SetUpMapView(Bundle savedInstanceState, boolean update) {
		// Check that Google Play services are available.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// Without Play services no map is built. Only the error text and, when allowed, the dialog
		// appear.
		if (resultCode == ConnectionResult.SUCCESS) {
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			// With no saved state the fragment is kept across configuration changes. With saved
			// state, the retained fragment's map is taken at once.
			if (savedInstanceState == null)
				mapFragment.setRetainInstance(true);
			else
				mMap = mapFragment.getMap();
			// getMap can still return null when the map is not ready, which leaves mMap null so
			// onResume tries again.
			if (mMap == null)
				mMap = mapFragment.getMap();
			if (mMap != null)
			{
				mUiSettings = mMap.getUiSettings();
				mMap.setOnMarkerClickListener(this);
				mMap.setOnInfoWindowClickListener(this);
				mMap.setOnMapClickListener(this);
				// The progress bar stays up until the first search ends or is skipped.
				showPrgDlg();
				_SetUpMapIntialSettings();
				_SetUpCurrentPosition();
			}
			else
				onFragmentFinish();
		} else {
			onFragmentFinish();

			// The resolution dialog uses request code 9000 and appears only when update is true
			// and the error can be fixed by the user.
			if (update && GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000)
						.show();
			}
		}
	}

	private void _SetUpCurrentPosition() {
		mMap.setMyLocationEnabled(true);
		mUiSettings.setMyLocationButtonEnabled(true);
		// Each fix stores the new position in Locations_Helper and calls _InitSearch. After the
		// first search, only a set refresh flag starts another one.
		mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
			@Override
			public void onMyLocationChange(Location location) {
				Locations_Helper._SetUpLocations(location.getLatitude(),
						location.getLongitude() );
				_InitSearch();
			}
		});
	}

	private void _InitSearch() {
		// Fixes that arrive while FirstPull is still true repeat the circle, zoom and search. For
		// example, with no connection FirstPull is never cleared, so each fix tries again.
		if (FirstPull) {
			if (_SearchEnabled)
				_SetUpSearchCircle();
			_SetUpInitalZoom();
			_SearchPlaces(null);
		} else if (refresh)
			_SearchPlaces(null);
	}

	private void _SetUpMapIntialSettings() {
		mUiSettings.setZoomControlsEnabled(true);
		mUiSettings.setCompassEnabled(true);
		mUiSettings.setRotateGesturesEnabled(true);
		mUiSettings.setScrollGesturesEnabled(true);
		mUiSettings.setZoomGesturesEnabled(true);
		mUiSettings.setTiltGesturesEnabled(true);
		mUiSettings.setRotateGesturesEnabled(true);
		_SetUpViewMode();
	}

	private void _SetUpViewMode() {
		// Normal is the default. The view mode is compared without regard to case: "street" gives
		// terrain, "traffic" keeps normal and turns on the traffic layer, and unknown values stay
		// normal.
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		if (!UtilityClass.IsNullOrEmpty(CMAP_Application.geoCommand.getViewMode())) {
			if (CMAP_Application.geoCommand.getViewMode().equalsIgnoreCase(
					"street"))
				mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			else if (CMAP_Application.geoCommand.getViewMode()
					.equalsIgnoreCase("satellite"))
				mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			else if (CMAP_Application.geoCommand.getViewMode()
					.equalsIgnoreCase("hybrid"))
				mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			else if (CMAP_Application.geoCommand.getViewMode()
					.equalsIgnoreCase("traffic"))
				mMap.setTrafficEnabled(true);
		}
	}

	private void _SetUpSearchCircle() {
		mSearchCircleLayer = Marker_Helper._DrawCircleAtSearchCenter(mMap);
	}

	private void _SetUpInitalZoom() {
		try {
			// A zoom of 0 or more is used directly around currentPoint. A negative zoom means the
			// view is fitted to the search distance instead.
			if (CMAP_Application.geoCommand.getZoom() >= 0) {
				Log.v("[GeoLocation Init Zoom ]", ": "
						+ (CMAP_Application.geoCommand.getZoom()));
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						CMAP_Application.currentPoint,
						CMAP_Application.geoCommand.getZoom()));
			} else {
				// A distance of 0 or less is first replaced by the default intervals, so the fit
				// has a positive size.
				if (CMAP_Application.geoCommand.getDistance() <= 0)
					Locations_Helper._SetDefaultDistanceIntervals(prefs, this);
				Log.v("[GeoLocation Init Distance ]", ": "
						+ (CMAP_Application.geoCommand.getDistance()));
				_SetVisibleMap();
			}
		} catch (Exception e) {
		}
	}

	private void _SetVisibleMap() {
		// Half the search distance is passed, so a distance of 2000 is passed as 1000.
		Locations_Helper
				.fitToScreen(
						getSupportFragmentManager().findFragmentById(R.id.map)
								.getView(),
						mMap,
						CMAP_Application.currentPoint,
						(CMAP_Application.geoCommand.getDistance() / 2));
	}

	private void _SetUpInitialItinerary() {
		// When the command names a place to route to and that place is found, its route is loaded.
		// This is reached only from the first successful search.
		if (!UtilityClass.IsNullOrEmpty(CMAP_Application.geoCommand.getPoiToRoad())) {
			mc.bluewave.cmap.models.location.Location loc = Locations_Helper.getLocationById(prefs, CMAP_Application.geoCommand
					.getPoiToRoad());
			if (loc != null)
				_LoadItinerary(loc);
		}
	}

	/**
	 * A non-null view takes the new center and radius from the current camera. Internal calls pass
	 * null and keep the stored center and distance.
	 */
	public void _SearchPlaces(View view) {
		try {
			if (_SearchEnabled) {
				if (RemoteUtilityClass.isInternetOn(this)) {
					showPrgDlg();
					if (view != null)
						_UpdateSearchVariables();
					// Removes the old circle, route, menu and markers so that only this search's
					// results stay on the map.
					_ClearMapView();
					_SetUpSearchCircle();
					_Search();
					// refresh is cleared once the search starts, not when it ends.
					refresh = false;
				}
				else
				{
					UtilityClass.show_Toast(this,
							UtilityClass.getLabelByUserLanguageName(this, "L_No_Conn_Text"));
					hidePrgDlg();
				}
			} else {
				// With searching off, no search will end to clear FirstPull, so it is cleared
				// here.
				hidePrgDlg();
				if (FirstPull) {
					FirstPull = false;
					refresh = false;
				}
			}
		} catch (Exception e) {
			UtilityClass.show_Toast(this,
					UtilityClass.getLabelByUserLanguageName(this, "L_Error_Text"));
			hidePrgDlg();
		}
	}

	private void _Search() {
		// The request path is built from the ids found by _CheckSearchIds.
		String searchPath = Locations_Helper.getPoiPath(this, _SearchIds);
		Log.d("[GeoLocation]", " " + searchPath);
		new S_InterestPlaces(this, prefs) {
			@Override
			protected void showPrg() {
				showPrgDlg();

			}

			@Override
			protected void hidePrg() {
				hidePrgDlg();
				// FirstPull is cleared when the first search ends, whether it succeeded or failed.
				if (FirstPull)
					FirstPull = false;
			}

			@Override
			protected void onSuccess() {
				// The first route loads only if FirstPull is still true when success is reported.
				if (FirstPull)
					_SetUpInitialItinerary();
			}

			@Override
			protected void onFail(String err)
			{
				// A session failure saves the session and sets refresh, so the next resume or
				// location fix runs the search again. Other errors show a connection toast.
				if(err.equalsIgnoreCase("SESSION"))
				{
					RemoteUtilityClass._SaveSession(GoogleMapActivity.this);
					refresh = true;
				}
				else
					_Error();
			}
		}._Search(searchPath);
	}

	private void _LoadItinerary(mc.bluewave.cmap.models.location.Location loc) {
		if (loc != null) {

			if (RemoteUtilityClass.isInternetOn(this))
			{
				// The mode buttons are turned off and the old route removed, with the menu kept,
				// before the request. hidePrg turns the buttons back on.
				enableTravelMode(false);
				_RemoveTravel(false);
				new S_Itinerary(this, prefs) {
					@Override
					protected void showPrg() {
						showPrgDlg();
					}

					@Override
					protected void hidePrg() {
						hidePrgDlg();
						enableTravelMode(true);
					}

					@Override
					protected void onSuccess(Itinerary itinerary) {
						// A route is drawn only when it has a non-empty polyline string; otherwise
						// the "no road" toast shows.
						if (itinerary != null
								&& !UtilityClass.IsNullOrEmpty(itinerary.getmPolyline()))
							_AddItinerary(
									itinerary,
									Marker_Helper._DrawItinerary(mMap,
											itinerary));
						else
							UtilityClass.show_Toast(
									GoogleMapActivity.this,
									UtilityClass.getLabelByUserLanguageName(
											GoogleMapActivity.this,
											"L_NoRoad_Text"));
					}

				}._LoadItinerary(loc, CMAP_Application.geoCommand.getRoadMode());
			}
			else
				UtilityClass.show_Toast(this,
						UtilityClass.getLabelByUserLanguageName(this, "L_No_Conn_Text"));
		} else
			UtilityClass.show_Toast(this,
					UtilityClass.getLabelByUserLanguageName(this, "L_Error_Text"));
	}

	private void _RemoveCircle() {
		if (mSearchCircleLayer != null && mSearchCircleLayer.isVisible()) {
				mSearchCircleLayer.remove();
		}
	}

	private void _RemoveTravel(boolean removeMenu) {
		// Acts only when both route and polyline exist. The directions button is turned off
		// because no route is left.
		if (mItinerary != null && mItineraryLayer != null) {
			mItineraryLayer.remove();
			mItinerary = null;
			mItineraryLayer = null;
			_DirectionsButton.setEnabled(false);
		}
		if (removeMenu)
			_HidePlaceInfosMenu();
	}

	private void _removePlaces() {
		if (mPlacesLayer != null && !mPlacesLayer.isEmpty())
		{
			for (Marker m : mPlacesLayer.keySet())
			{
				// Each marker is taken off the map before the table is dropped. Setting it to null
				// makes _AddPlaceMarker start a new table.
				m.remove();
			}

			mPlacesLayer.clear();
			mPlacesLayer = null;
			
		}
	}

	private void _ClearMapView()
	{
		_RemoveCircle();
		_RemoveTravel(true);
		_removePlaces();
	}

	private void _UpdateSearchVariables()
	{
		// The camera target becomes the new search center.
		CMAP_Application.currentPoint = mMap.getCameraPosition().target;
		// The radius of the visible map replaces the stored search distance, so the next search
		// covers what is on screen.
		int haverSineDistance = Locations_Helper.getVisibleMapRadius(mMap);
		Log.e("[Distance]", CMAP_Application.geoCommand.getDistance() + " : "
				+ haverSineDistance);
		CMAP_Application.geoCommand.setDistance(haverSineDistance);
		// This sets the application-wide refresh flag, not the refresh field of this activity.
		CMAP_Application.refresh = true;
	}

	@Override
	public void update(Observable observable, Object data) {
		if (this.observable == null)
			this.observable = observable;
		// Marker drawing runs on the UI thread, because the map may only be changed there. Data
		// that is not a Location is ignored.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (data != null
						&& data instanceof mc.bluewave.cmap.models.location.Location) {
					_AddPlaceMarker(
							((mc.bluewave.cmap.models.location.Location) data).getmId(),
							Marker_Helper._DrawInterestPoint(
									GoogleMapActivity.this, mMap,
									(mc.bluewave.cmap.models.location.Location) data));
				}
			}
		});
	}

	private void _AddPlaceMarker(String Id, Marker marker) {
		if (marker != null) {
			if (mPlacesLayer == null)
				mPlacesLayer = new Hashtable<Marker, String>();
			// A null marker adds nothing. Adding the same marker object again replaces its id.
			mPlacesLayer.put(marker, Id);
			Log.e("[Map]", "Marker Added !");
		}
	}

	private void _AddItinerary(Itinerary itinerary, Polyline itineraryLayer) {
		mItinerary = itinerary;
		mItineraryLayer = itineraryLayer;
		// The directions button turns on only while the place menu is visible. Otherwise
		// _ShowPlaceInfosMenu decides later.
		if (mPlaceInfosMenu.isShown())
			_DirectionsButton.setEnabled(true);
		Log.e("[Map]", "Itinerary Added !");
	}

	//Shows the place menu with the current travel mode
	private void _ShowPlaceInfosMenu(){
			mPlaceInfosMenu.setVisibility(View.VISIBLE);
			mMenuSeparator.setVisibility(View.VISIBLE);
			mTravelMenu.setVisibility(View.VISIBLE);
			// Collapses the modes to the saved one. Directions are turned on only if the current
			// route belongs to the selected place.
			_SetUpTravelMode(getDefaultModeId());
			_DirectionsButton.setEnabled(shouldShowDirections());
	}

	private void enableTravelMode(boolean enable)
	{
		try {
			findViewById(getDefaultModeId()).setEnabled(enable);
			findViewById(R.id.travel_more).setEnabled(enable);
		} catch (Exception e) {
		}
	}

	private int getDefaultModeId() {
		// An empty mode becomes "driving" and is written back. The match is case-sensitive, so
		// "walking" gives R.id.walking, while "WALKING" or any unknown value gives R.id.driving.
		if (UtilityClass.IsNullOrEmpty(CMAP_Application.geoCommand.getRoadMode()))
			CMAP_Application.geoCommand.setRoadMode("driving");
		return (CMAP_Application.geoCommand.getRoadMode()
				.equals("bicycling")) ? R.id.bicycling
				: ((CMAP_Application.geoCommand.getRoadMode().equals("walking")) ? R.id.walking
						: ((CMAP_Application.geoCommand.getRoadMode().equals("transit")) ? R.id.transit
								: R.id.driving));
	}

	private boolean shouldShowDirections() {
		// This is false while no place is selected, because equals with null is false.
		return mItinerary != null
				&& (mItineraryLayer != null && mItineraryLayer.isVisible())
				&& (mItinerary.getmId().equals(mSelectedLocId));
	}

	private void _HidePlaceInfosMenu(){
			mPlaceInfosMenu.setVisibility(View.GONE);
			mMenuSeparator.setVisibility(View.GONE);
			mTravelMenu.setVisibility(View.GONE);
			setTravelModesSeparators(false);
	}	

	public void _SetTravelMode(View v) {
		// Tapping while open collapses back to the saved mode; tapping while closed shows all four
		// modes.
		if(mTravelModesOpen)
			_SetUpTravelMode(getDefaultModeId());
		else
			openTravelMode();
	}
	
	private void _SetUpTravelMode(int modeId)
	{
		try {
			// Only the button whose id equals modeId stays visible, and the other three are
			// hidden.
			for (int i = 0; i < mTravelModes.length; i++) {
				int testId = mTravelModes[i];
				if(modeId == testId)
					findViewById(modeId).setVisibility(View.VISIBLE);
				else
					findViewById(testId).setVisibility(View.GONE);
			}
			mTravelModesOpen = false;

			mTravelMenu.setLayoutAnimation(UtilityClass
					.setLayoutAnimationController(UtilityClass
							.getRightLeftAnimation(200, true), 0));
			setTravelModesSeparators(false);
		} catch (Exception e) {
		}
	}

	private void openTravelMode() {
		try {
			for (int i = 0; i < mTravelModes.length; i++) {
				findViewById(mTravelModes[i]).setVisibility(View.VISIBLE);
			}
			mTravelModesOpen = true;
			mTravelMenu.setLayoutAnimation(UtilityClass
					.setLayoutAnimationController(UtilityClass
							.getRightLeftAnimation(200, false), 0));
			setTravelModesSeparators(true);
		} catch (Exception e) {
		}
	}

	public void _ItineraryDriving(View v) {
		_LoadItinerary(v, "driving");
	}

	public void _ItineraryBicycling(View v) {
		_LoadItinerary(v, "bicycling");
	}

	public void _ItineraryWalking(View v) {
		_LoadItinerary(v, "walking");
	}

	public void _ItineraryTransit(View v) {
		_LoadItinerary(v, "transit");
	}

	private void _LoadItinerary(View v, String mode) {
		// Does nothing until a place is selected. The mode is saved before the request, so the
		// route call and getDefaultModeId both use it, and v's id must be one of mTravelModes.
		if (!UtilityClass.IsNullOrEmpty(mSelectedLocId))
		{
			CMAP_Application.geoCommand.setRoadMode(mode);
			_SetUpTravelMode(v.getId());
			_LoadItinerary(Locations_Helper.getLocationById(prefs,
					mSelectedLocId));
		}
	}
	
	public void _GetPointDescription(View view)
	{
		// Shows details of the selected place only.
		if (!UtilityClass.IsNullOrEmpty(mSelectedLocId))
		{
			Marker_Helper._PointDescription(this,Locations_Helper.getLocationById(prefs,
					mSelectedLocId));
		}
	}
	
	public void _GetDirections(View view)
	{
		// Directions need both a selected place and a loaded route.
		if (!UtilityClass.IsNullOrEmpty(mSelectedLocId) && mItinerary != null) {
			Marker_Helper._PointDirections(this, mItinerary);
		}
	}

	@Override
	public void onMapClick(LatLng point) {
		if (_NoWindowShown())// Keep the menu while an info window is open
			_HidePlaceInfosMenu();
	}

	private boolean _NoWindowShown() {

		// With no markers, no info window can be open.
		if (mPlacesLayer == null || mPlacesLayer.isEmpty())
			return true;

		for (Marker mark : mPlacesLayer.keySet())
		{
			if (mark.isInfoWindowShown())
				return false;
		}
		return true;
	}	

	@Override
	public boolean onMarkerClick(Marker m) {
		if (mPlacesLayer != null && !mPlacesLayer.isEmpty()) 
		{
			// A marker missing from the table gives a null id, and the menu still opens.
			mSelectedLocId = mPlacesLayer.get(m);
			_ShowPlaceInfosMenu();
		}
		// Returning false lets the map do its default action of centering the marker and opening
		// its info window.
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker m) {
		_CenterOn(m.getPosition());
	}

	private void _CenterOn(LatLng p) {
		// A zoom of 50 is clamped by the map to its highest supported zoom, so this zooms in as
		// far as the map allows.
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(p,
				(float) 50.0));
	}

	private void _HideRefreshButton() {
		findViewById(R.id.separotor).setVisibility(View.GONE);
		_RefreshButton.setVisibility(View.GONE);
	}

	protected void showPrgDlg() {
		// The progress bar is looked up on first use. The refresh button stays disabled while it
		// shows, so only one search runs at a time.
		if (dialog == null)
			dialog = (ProgressBar) findViewById(R.id.progress);
		dialog.setVisibility(View.VISIBLE);
		_RefreshButton.setEnabled(false);
	}

	protected void hidePrgDlg() {
		if (dialog != null && dialog.isShown())
			dialog.setVisibility(View.GONE);
		// Only a visible refresh button is turned back on. A hidden one stays hidden and disabled.
		if (_RefreshButton.isShown())
			_RefreshButton.setEnabled(true);
	}

	private void _Error() {
		UtilityClass.show_Toast(this, UtilityClass.getLabelByUserLanguageName(this, "L_ConnectionFail_Text"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 100 to 105 must match those in onOptionsItemSelected and onPrepareOptionsMenu.
		menu.add(0, 100, 0, UtilityClass.getLabelByUserLanguageName(this, "L_MapNormalView_Text"));
		menu.add(0, 101, 0, UtilityClass.getLabelByUserLanguageName(this, "L_Satellite_Text"));
		menu.add(0, 102, 0, UtilityClass.getLabelByUserLanguageName(this, "L_MapHybridView_Text"));
		menu.add(0, 103, 0, UtilityClass.getLabelByUserLanguageName(this, "L_Street_Text"));
		menu.add(0, 104, 0, UtilityClass.getLabelByUserLanguageName(this, "L_Trafic_Text"));
		menu.add(0, 105, 0, UtilityClass.getLabelByUserLanguageName(this, "L_MapBuildings_Text"));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mMap == null)
			return false;
		switch (item.getItemId()) {
		case 100:
			if (mMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL)
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;
		case 101:
			// Each map-type item toggles between its own type and normal, so choosing satellite
			// twice gives normal again.
			mMap.setMapType(mMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? GoogleMap.MAP_TYPE_NORMAL
					: GoogleMap.MAP_TYPE_SATELLITE);
			break;
		case 102:
			mMap.setMapType(mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID ? GoogleMap.MAP_TYPE_NORMAL
					: GoogleMap.MAP_TYPE_HYBRID);
			break;
		case 103:
			mMap.setMapType(mMap.getMapType() == GoogleMap.MAP_TYPE_TERRAIN ? GoogleMap.MAP_TYPE_NORMAL
					: GoogleMap.MAP_TYPE_TERRAIN);
			break;
		case 104:
			// Traffic and buildings are switched on and off separately from the map type.
			mMap.setTrafficEnabled(!mMap.isTrafficEnabled());
			break;
		case 105:
			mMap.setBuildingsEnabled(!mMap.isBuildingsEnabled());
			break;
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Without a map there is nothing to switch, so the menu does not show.
		if (mMap == null)
			return false;
		// Each item shows a checked or unchecked box to match the map's current type and layers.
		int checkbox_on = android.R.drawable.checkbox_on_background, checkbox_off = android.R.drawable.checkbox_off_background;
		menu.findItem(100).setIcon(
				mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL ? checkbox_on
						: checkbox_off);
		menu.findItem(101).setIcon(
				mMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? checkbox_on
						: checkbox_off);
		menu.findItem(102).setIcon(
				mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID ? checkbox_on
						: checkbox_off);
		menu.findItem(103).setIcon(
				mMap.getMapType() == GoogleMap.MAP_TYPE_TERRAIN ? checkbox_on
						: checkbox_off);
		menu.findItem(104).setIcon(
				mMap.isTrafficEnabled() ? checkbox_on : checkbox_off);
		menu.findItem(105).setIcon(
				mMap.isBuildingsEnabled() ? checkbox_on : checkbox_off);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Home closes this screen at once.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			finish();
			result = true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// While the progress bar of a search after the first is shown, super is not called,
				// so back does nothing. Until the first search ends (with no location fix it never
				// starts) back goes on as usual.
				if (dialog != null && dialog.isShown() && !FirstPull)
					result = false;
				else {
					Activity parent = getParent();
					// Inside an IFragmentActivity parent, back is handed to the parent.
					if (parent != null && parent instanceof IFragmentActivity)
						result = getParent().onKeyDown(keyCode, event);
					else
						result = super.onKeyDown(keyCode, event);
				}
			} else
				result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onPause() {
		UtilityClass.checkBg(this);
		super.onPause();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.v("[Map]", "Exit");
		// Low memory restarts the whole application.
		UtilityClass._ReStart_Application(this);
	}

	private void ClearMap() {
		if (observable != null) {
			// deleteObservers detaches every observer of that observable, not only this activity.
			observable.deleteObservers();
			observable = null;
		}
		if (mMap != null) {
			// mMap.clear removes all shapes. _ClearMapView then calls remove on the objects
			// already cleared and drops the references to them.
			mMap.clear();
			_ClearMapView();
			mSelectedLocId = null;
		}
	}
	
	private void onFragmentFinish()
	{
		Activity parent = getParent();
		// The error text is shown only when this screen is hosted in a parent activity.
		if (parent != null)
			UtilityClass._ShowTextViewError(this, root, UtilityClass._DocumentErrorText(this));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Map content and observers are released when the screen is destroyed.
		ClearMap();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		Log.i("[GeoLocation Map]", "Destroyed");
	}

	
}
