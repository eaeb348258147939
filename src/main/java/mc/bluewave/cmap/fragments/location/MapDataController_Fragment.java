/*
 * Decides where a geo command should lead once the device is online and GPS is on, showing a
 * loading indicator meanwhile. onViewCreated reads the fromFlipView argument and loads
 * preferences. Then each onResume with _ShouldProceed set runs startLocator: destination "map"
 * opens the map directly, and any other destination first downloads all categories on a background
 * thread. The answer arrives in mHandler, which on "All OK" routes by destination to the tab view,
 * a list view or the map. Each hand-off, and each failure, goes through onFragmentFinish, which
 * marks the fragment finished and stops later resumes from repeating the work.
 */
package mc.bluewave.cmap.fragments.location;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.contracts.IFragmentManager;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.tools.location.Locations_Helper;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class MapDataController_Fragment extends Fragment implements IFragment{

	// Context
	private Activity mContext;

	// Final Variables 
	private final String Tab = "tabs";
	/**
	 * Destination names compared with CMAP_Application.geoCommand.getDestination(); Map is checked
	 * in _SetUpGeoData before any download, and the rest in setUpMapDataDelegate after it.
	 */
	private final String Cat = "categories";
	private final String SubCat = "subcategories";
	private final String Brands = "brands";
	private final String Map = "map";

	private boolean fromFlipView = false;
	private String _DataPath = "";

	// Map data
	private String allCategories = "cmd=getcategories&ID=-1";
	/**
	 * This starts true, so every onResume restarts the locator. onFragmentFinish or onDestroy
	 * clears it and stops further runs; a pending category download clears it until its answer.
	 */
	private boolean _ShouldProceed = true;
	/**
	 * Set once a failure is shown; onFgBack then returns false.
	 */
	private boolean Error = false;
	private Preferences prefs;

	// Views
	private RelativeLayout root;
	private ProgressBar progress;
	private TextView progressText;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try{
			if(CMAP_Application.domain != null){
				getExtras();
				// The progress views exist here because onCreateView has already run; onResume
				// calls showProgress again.
				showProgress();
				prefs = new Preferences(mContext);
				prefs.getGeoCommand();
			}
			else{
				UtilityClass._Start(mContext);
			}			
		}catch (Exception e) {
			Log.e("[Map Data Controller]", "Exit: ", e);
			UtilityClass._ReStart_Application(mContext);
		}

	}

	private void getExtras(){
		final Bundle objetbundle = getArguments();
		if(objetbundle != null){
			fromFlipView = objetbundle.getBoolean("fromFlipView",false);
		}
	}

	@Override
	public void onResume() {
		if(_ShouldProceed){
			showProgress();
			startLocator();
		}
		Log.v("[GeoDispatcher]", "onResume");
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		root = (RelativeLayout) inflater.inflate(R.layout.map_controller_fragment,container,false);

		StyleUtilityClass.setBackgroundColor(mContext, root);
		progressText = (TextView) root.findViewById(R.id.progress_text);
		progressText.setText(UtilityClass.getLabelByUserLanguageName(mContext, "L_Loading_Text"));
		progressText.setTextColor(CMAP_Application.progressColor);
		StyleUtilityClass.adjustTextSize(progressText);
		progress = (ProgressBar) root.findViewById(R.id.progress);
		progress.getIndeterminateDrawable().setColorFilter(CMAP_Application.progressColor, android.graphics.PorterDuff.Mode.MULTIPLY);

		return root;
	}

	private void startLocator(){

		// Internet
		if(RemoteUtilityClass.isInternetOn(mContext)){	
			// Check if GPS is On
			if(Locations_Helper.IsGpsActivated(mContext)){
				_SetUpGeoData();
			}else {
				// Without GPS a dialog is shown and nothing else happens; _ShouldProceed stays
				// true, so the next onResume checks again.
				Locations_Helper._Enable_GPS_Dialog(mContext, true);
			}
		}else{ // if no Internet
			NoConnectionExit();
		}
	}

	private void setUpMapDataDelegate(){
		// Tag this event
		AnalyticsHelper._TagGeoCommand(mContext);

		final String destination = CMAP_Application.geoCommand.getDestination();

		// Tab destinations, category-like destinations and commands without parameters all mark
		// this fragment finished before starting the next screen, so returning here does not rerun
		// the locator.
		if( destination.equals(Tab)){
			onFragmentFinish(false);
			UtilityClass.StartMapDataTab(mContext, this);
		}else if(destination.equals(Cat) || destination.equals(SubCat) || destination.equals(Brands)){
			onFragmentFinish(false);
			UtilityClass.StartMapDataList(mContext, this, destination);
		}else{
			setUpDefault();
		}
	}

	private void setUpDefault(){
		// A command with parameters goes to the map with shouldRemoveCategories set to false; one
		// without parameters falls back to the tab view.
		if(CMAP_Application.geoCommand.isHas_parameters()){
			CMAP_Application.geoCommand.setShouldRemoveCategories(false);
			StartMap();
		}else{
			onFragmentFinish(false);
			UtilityClass.StartMapDataTab(mContext, this);	
		}
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

    final String bundleResult = msg.getData().getString("RESPONSE");

    Log.v("[Map Data Response]", "" +bundleResult);

    hideProgress();
    // Reset to true before the branches. After a "SESSION" answer or any unlisted string it stays
    // true, so the next onResume starts the locator again; the error and success paths clear it
    // through onFragmentFinish.
    _ShouldProceed = true;
    if (bundleResult.equalsIgnoreCase("CONN_KO")) {
		// noConnectionException
        UtilityClass.show_Toast(mContext, UtilityClass.getLabelByUserLanguageName(mContext, "L_ConnectionFail_Text"));
        onFragmentFinish(true);
    } else if (bundleResult.equalsIgnoreCase("SESSION")) {
	    //Session expired
	    RemoteUtilityClass._SaveSession(mContext);
    } else if(bundleResult.equalsIgnoreCase("All OK")) {
    //All is OK
	    setUpMapDataDelegate();
    }
}
};

	private void getRemoteData(){
		// Internet is ok
		if(RemoteUtilityClass.isInternetOn(mContext)){
			// Example: the request URL is LOCATIONS_BASE_URL followed by
			// "cmd=getcategories&ID=-1".
			_DataPath = CMAP_Application.LOCATIONS_BASE_URL + allCategories;
			Log.d("[GeoLocation]", " "+_DataPath);

			// Call the Data
			_ShouldProceed = false;
			// The answer is delivered to mHandler as a "RESPONSE" string in the message data.
			RemoteUtilityClass.performOnBackgroundThread(mContext, mHandler, "AllGeoData", _DataPath, null, null , null , null);
		}else { // if no Internet
			NoConnectionExit();
		}
	}

	private void NoConnectionExit(){
		UtilityClass.show_Toast(mContext, UtilityClass.getLabelByUserLanguageName(mContext, "L_No_Conn_Text"));
		onFragmentFinish(true);
	}

	private void _SetUpGeoData(){
		if(CMAP_Application.geoCommand.getDestination().equals(Map)){
			StartMap();
		}else{
			getRemoteData();
		}
	}

	private void StartMap(){
		// GeoEnd and, when opened from the flip view inside an IFragmentManager,
		// shouldRefreshFlipViewAfterSession are application-wide flags set before the map starts.
		CMAP_Application.GeoEnd = true;
		onFragmentFinish(false);

		if( fromFlipView && mContext instanceof IFragmentManager){
			CMAP_Application.shouldRefreshFlipViewAfterSession = true;
		}
		UtilityClass.StartMap(mContext,this);
	}

	/**
	 * General Methods 
	 */

	protected void showProgress(){
		progressText.setVisibility(TextView.VISIBLE);
		progress.setVisibility(ProgressBar.VISIBLE);
	}

	protected void hideProgress(){
		progressText.setVisibility(TextView.GONE);
		progress.setVisibility(ProgressBar.GONE);
	}

	/**
	 * Shared end point for every hand-off and failure; with error set, it also replaces the
	 * content with the document error text and makes onFgBack return false.
	 */
	public void onFragmentFinish(boolean error){
		UtilityClass._MarkFragmentAsFinish(this);
		_ShouldProceed = false;	

		if(error){
			Error = true;
			UtilityClass._ShowTextViewError(mContext, root, UtilityClass._DocumentErrorText(mContext));
		}
	}

	@Override
	public boolean onFgBack(){
		return !Error;
	}

	@Override
	public void onFgTouchEvent(MotionEvent ev){
	}

	@Override
	public boolean onFgMenu(){
		return false;
	}

	@Override
	public void sendUserTruck(){
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onReceivedError(final String description){
		Error = true;
		// The description is wrapped in italic tags before being shown in place of the content,
		// and onFgBack then returns false, as after onFragmentFinish(true).
		UtilityClass._ShowTextViewError(mContext, root, "<i>"+description+"</i>" );
	}

	@Override
	public void onDestroy() {
		_ShouldProceed = false;
		Log.d("[Map Data]", "Destroyed !");
		super.onDestroy();
	}	

}
