package mc.bluewave.cmap.tools.location;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;

/**
 * Base for the POI search. Subclasses supply the progress UI and the outcome callbacks. mHandler
 * is a no-argument Handler, bound to the looper of the thread that creates this object, so
 * callbacks run there.
 */
public abstract class S_InterestPlaces {
    private Thread 	   mThread        = null;
    private Context    cxt     = null;
    private Preferences prefs  = null;

    public S_InterestPlaces(Context cxt, Preferences prefs){
        this.cxt     = cxt;
        this.prefs  = prefs;
    }

    protected abstract void onSuccess();

    protected abstract void onFail(String response);

    protected abstract void showPrg();

    protected abstract void hidePrg();

    /**
     * Search Interest Point using criteria :
     * Category + Location + Coordinates
     * @param searchPath
     */
    public void _Search(String searchPath) {
        //Display Progress Dialog
        showPrg();
        // Perform the searching in Background Thread
        mThread = RemoteUtilityClass.performOnBackgroundThread(
                cxt, mHandler, "GeoLocations", searchPath, null, null, null, null);
    }

    /**
     * Handles the search response.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The data "InterestPlaces" means results were stored in preferences. The places
            // themselves are read from prefs, not from the message.
            String resp = msg.getData().getString("RESPONSE");
            Log.i("[Places' Response]", ""+resp);
            // Dismiss progress Dialog
            hidePrg();
            // Checking response
            if(UtilityClass.IsNullOrEmpty(resp))
                _SearchError();

            else if(resp.equalsIgnoreCase("InterestPlaces")){
                if(!UtilityClass.IsNullOrEmpty(prefs.getLocations())) // Points of interest found !
                    onSuccess();
                else
                    // No Result found in the given geometrical zone.
                    _NoPlaces();
            }
            else
                onFail(resp);

            // Runs after every outcome, including onFail.
            _Dismiss();
        };
    };

    /**
     * No Result found In the given Geometrical Zone.
     */
    private void _NoPlaces() {
        // The search distance is appended in km, e.g. a distance of 5 gives "...: [5 Km]".
        UtilityClass.show_Toast(
                cxt,
                UtilityClass.getLabelByUserLanguageName(cxt, "L_NoPlaces_Text")+": ["+ CMAP_Application.geoCommand.getDistance()+" Km]"
        );
    }

    /**
     *  Error during search operation !
     */
    private void _SearchError() {
        UtilityClass.show_Toast(
                cxt,
                UtilityClass.getLabelByUserLanguageName(cxt, "L_Error_Text")
        );
    }

    /**
     * Only drops the reference. The background thread is not stopped here.
     */
    private void _Dismiss(){
        if (mThread != null) {
            // Free some space;
            mThread = null;
            /**************************************************************/
            //   Recover the lost memory and decrease memory Overhead		  //
            /**************************************************************/
            UtilityClass.SystemGC();
        }
    }
}
