/*
 * Draws point-of-interest markers, the search circle and route polylines on a GoogleMap, and opens
 * the description or directions screen for a point. A marker uses the location's own icon scaled
 * to 64x64 when it has a marker id, and the pin drawable otherwise. The circle and polyline take
 * their center, distance and colour from the shared CMAP_Application state. The two screen openers
 * build a fragment and push it into the parent activity, passing the launching intent's extras as
 * the fragment's arguments.
 */
package mc.bluewave.cmap.tools.location;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.fragments.location.DirectionList_Fragment;
import mc.bluewave.cmap.fragments.location.LocationDescription_Fragment;
import mc.bluewave.cmap.models.location.Itinerary;
import mc.bluewave.cmap.models.location.Location;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class Marker_Helper {
    /**
     * Draw a POI Marker on the map.
     */
    public static Marker _DrawInterestPoint(Context cxt, GoogleMap mMap, Location loc) {
        // Anchor (0.5, 0.5) centres the icon on the position. The marker can't be dragged and
        // shows the location name as its title.
        MarkerOptions options = new MarkerOptions().position(loc.getmPosition()).anchor(0.5f, 0.5f)
                .draggable(false).title(loc.getmName()).icon(getIcon(cxt, loc));
        return mMap.addMarker(options);
    }

    /**
     * Location icon resized to 64x64, or the default marker.
     */
    private static BitmapDescriptor getIcon(Context cxt, Location loc) {
        try {
            // A custom icon is tried only for a non-empty marker id. A null location, and any
            // exception while loading or resizing the icon, both end at the default pin below.
            if (loc != null && !UtilityClass.IsNullOrEmpty(loc.getmMarker_Id()))
                return 	BitmapDescriptorFactory.fromBitmap(
                        UtilityClass.getresizedBitMap(
                                UtilityClass.getLocationIcon(cxt, loc.getmMarker_Id()),
                                64,
                                64));
        } catch (Exception e) {}

        return _DefaultMarker(cxt);
    }

    /**
     * Draw Default POI Marker.
     */
    private static BitmapDescriptor _DefaultMarker(Context cxt) {
        return BitmapDescriptorFactory.fromResource(R.drawable.pin);
    }

    /**
     * The circle is centred on CMAP_Application.currentPoint, and its radius is derived from that
     * point and the current search distance, so both must be set first. Its fill is black passed
     * through AdjustColorAlpha with 10.
     */
    public static Circle _DrawCircleAtSearchCenter(GoogleMap mMap) {

        //Circle radius
        float radius  = Locations_Helper.getSearchCircleRadius(CMAP_Application.currentPoint,
                CMAP_Application.geoCommand.getDistance());
        //Black
        int circleColor = Color.BLACK;
        CircleOptions co = new CircleOptions().center(CMAP_Application.currentPoint)
                .radius(radius)
                .strokeColor(circleColor)
                .fillColor(StyleUtilityClass.AdjustColorAlpha(circleColor, 10))
                .strokeWidth(0.5f);
        return mMap.addCircle(co);
    }

    /**
     *  Draw a Polyline.
     */
    public static Polyline _DrawItinerary(GoogleMap mMap, Itinerary itinerary) {
        // Geodesic segments follow the earth's curvature between the itinerary's points.
        PolylineOptions polylineOptions = new PolylineOptions()
                .addAll(itinerary.getmPolyline()).width(5).color(CMAP_Application.config.getMapPathColor()).geodesic(true);
        return mMap.addPolyline(polylineOptions);
    }

    public static void _PointDirections(Context cxt, Itinerary itinerary) {
        if (itinerary != null)
            loadInterestPlaceNextScreen(
                    cxt,
                    DirectionList_Fragment.newInstance(itinerary),
                    "POI_Directions");
    }

    public static void _PointDescription(Context cxt, Location loc) {
        if (loc != null)
            loadInterestPlaceNextScreen(
                    cxt,
                    LocationDescription_Fragment.newInstance(loc),
                    "POI_Description");
    }

    // Load Point of interest description, directions to next screen.
    private static void loadInterestPlaceNextScreen(Context cxt, android.support.v4.app.Fragment fg, String type){
        // cxt must be an Activity or the cast throws. Without intent extras no arguments are set
        // here; otherwise a "type" key carries the caller's tag.
        Bundle objetbunble  = ((Activity)cxt).getIntent().getExtras();
        if (objetbunble != null) {
            objetbunble.putString("title", objetbunble.getString("title"));
            objetbunble.putString("type", type);
            fg.setArguments(objetbunble);
        }
        // Push Fragment into the container !
        Activity parent = ((Activity)cxt).getParent();
        // The fragment appears only when this activity's parent implements IFragmentActivity;
        // otherwise the call has no visible effect.
        if(parent != null && parent instanceof IFragmentActivity)
            ((IFragmentActivity)parent).pushContent(fg);
    }
}
