/*
 * Fetches a route from the user's start point to a chosen location through the directions web
 * service, and hands the parsed itinerary to a subclass. _LoadItinerary stores the target and
 * travel mode, and load builds the request URL. An AsyncTask then shows progress, downloads and
 * parses the JSON off the main thread, and back on the main thread either calls onSuccess or shows
 * a no-road toast. The background step reads mItineraryPath and mLocation, so both are set before
 * execute.
 */
package mc.bluewave.cmap.tools.location;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.net.URL;
import java.net.URLConnection;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.location.Itinerary;
import mc.bluewave.cmap.models.location.Location;
import mc.bluewave.cmap.parsers.Itinerary_Parser;
import mc.bluewave.cmap.tools.UtilityClass;

public abstract class S_Itinerary {
    private Context cxt     = null;
    private Preferences prefs  = null;
    private String mItineraryPath = "";
    private Itinerary mItinerary;
    private Location  mLocation;
    /**
     * Used when _LoadItinerary gets a null or empty mode; a non-empty mode replaces it and stays
     * for later calls.
     */
    private String mTravelMode = "driving";

    public S_Itinerary(Context cxt, Preferences prefs) {
        this.cxt     = cxt;
        this.prefs  = prefs;
    }

    protected abstract void onSuccess(Itinerary itinerary);

    protected abstract void showPrg();

    protected abstract void hidePrg();

    public void _LoadItinerary(Location loc, String travelMode) {
        // A null location only shows the generic error toast and starts no request.
        if(loc != null) {
            mLocation = loc;
            if(!UtilityClass.IsNullOrEmpty(travelMode))
                mTravelMode = travelMode;

            load();
        } else
            _SearchError();
    }

    private void load(){
        // Load user last position
        mItineraryPath = getItineraryPath(CMAP_Application.routeFrom, mLocation.getmPosition(), true);
        Log.d("[Itenerary Path]", " "+mItineraryPath);
        new ItineraryHandler().execute();

        // Tracking Itinerary Event.
        AnalyticsHelper._TagPoiButton(cxt, mLocation.getmName(),"Itinerary");
    }

    /**
     * Format itinerary Path.
     */
    private String getItineraryPath(LatLng from, LatLng dest, boolean sensorValue){
        double sLat = from.latitude,
                sLng = from.longitude,
                dLat = dest.latitude,
                dLng = dest.longitude;
        // language spoken
        String language ="&language="+prefs.getLanguage().getID();
        String sensor_tmp="&sensor="+sensorValue;
        String mode_travel="&mode="+mTravelMode;
        // The "portal.directions" system property can replace the base URL. For example, origin
        // (48.85, 2.35), destination (43.7, 7.42) and mode walking give
        // ?origin=48.85,2.35&destination=43.7,7.42&language=<id>&sensor=true&mode=walking.
        return System.getProperty("portal.directions", "http://maps.googleapis.com/maps/api/directions/json")+"?origin="+ sLat+","+sLng+"&destination="+dLat+","+dLng+language+sensor_tmp+mode_travel;
    }

    /**
     * Loads and parses the itinerary in background.
     */
    class ItineraryHandler extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            //Display Progress Dialog
            showPrg();
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            Boolean result = false;
            // Any failure to open, read or parse is logged and becomes false, which onPostExecute
            // reports as no itinerary.
            try{
                URL url = new URL(mItineraryPath);
                URLConnection ucon = url.openConnection();
                //JSON Parser
                mItinerary = Itinerary_Parser.get(mLocation.getmId(), ucon.getInputStream());
                result = true;
            }catch(Exception e){
                Log.i("[RouteLoader]", "", e);
                result  = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismiss progress Dialog
            hidePrg();
            if(result) {
                onSuccess(mItinerary);
            } else
                _NoItinerary();
        }
    }

    private void _NoItinerary() {
        UtilityClass.show_Toast(
                cxt,
                UtilityClass.getLabelByUserLanguageName(cxt, "L_NoRoad_Text")

        );
    }

    private void _SearchError() {
        UtilityClass.show_Toast(
                cxt,
                UtilityClass.getLabelByUserLanguageName(cxt, "L_Error_Text")
        );
    }
}
