/*
 * Replaces placeholder tokens in a command's query string with device data (device id, line
 * number, upper-cased language) and location data, then passes the command to the strategy's
 * RedirectDiffered. The constructor starts location first, then device data. Each part clears its
 * flag on the command when done, and invokeClassMethod waits until the location and phone-number
 * flags are both false. Location comes from a listener whose ten-second timer falls back to last
 * known or configured locations, while the phone number may wait on a confirmation dialog. Setting
 * processInterrepted when the process ends suppresses later steps.
 */
package mc.bluewave.cmap.contentloaders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.HTML_Activity;
import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.fragments.HTML_Fragment;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.tools.location.Locations_Helper;
import mc.bluewave.cmap.ui.CustomDialog;

/**
 * @ TelephoneSettings Class
 *   >IMEI
 *   >Line Number
 *   >Locale
 *   >Location
 ***********************************************************************************/
public class TelephoneSettings {

	// ---------------------------------------------------------------------------------
	private Fragment fragment;
	/**
	 * Cast to Activity wherever work is posted to the UI thread, so it must be an Activity.
	 */
	private Context context;
	/**
	 * Changed in place: tokens in its query string are replaced, and its has...Parameter flags are
	 * cleared as each part completes.
	 */
	private Command cmd;
	private ICommandStrategy strategy;
	//
	private String IMEI = "NULL";
	/**
	 * Like IMEI above, the text "NULL" stays when a setter only received null or empty input, and
	 * that text is then written into the query.
	 */
	private String LineNumber = "NULL";
	private String Local = "NULL";
	//---------------------------------------------------------------------------------
	private static final int GPS_TIMEOUT = 10000; //ms
	/**
	 * Zero time and zero distance ask the provider for every update it produces.
	 */
	private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 0; // in Meters
	private static final long MINIMUM_TIME_BETWEEN_UPDATES = 0; // in Milliseconds
	//
	private LocationManager locationManager;
	private TelephonyManager telephonyManager;
	/**
	 * Created in setLocationListener and detached in removeGPSUpdates; it stays null if no
	 * listener was started.
	 */
	private CustomLocationListener listener;
	//
	private boolean processInterrepted = false;
	//===================================================================================
	/**
	 * Constructor
	 * ----------------------------------------*/
	public TelephoneSettings(Context context , Fragment fragment , Command cmd , ICommandStrategy strategy) {
		super();
		
		this.context = context;
		this.fragment = fragment;
		this.cmd = cmd;
		// Location runs first. If it ends the process (GPS off with internet available, or an
		// exception), processInterrepted is true and device parameters are skipped. With GPS off
		// and no internet, only a toast is shown, so device parameters still run.
		this.strategy = strategy;
		//-----------------------
		if (cmd.hasLocationParameter) 
		init_Mobile_Location();

		//-----------------------
		if ((cmd.hasDeviceSettingsParameter || cmd.hasPhoneNumberParameter) && !processInterrepted)
		init_Device_Params();
	}
	//===================================================================================
	// @ Contents Parser
	//------------------------------------------
	@SuppressLint("DefaultLocale")
	public void init_Device_Params() {
		// Does nothing without a command or with a null or empty query string.
		if (this.cmd != null) {
			if (!UtilityClass.IsNullOrEmpty(cmd.getQueryString())) {
				//---------------------------------------------
				if (cmd.hasDeviceSettingsParameter) {
					telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
					//
					setIMEI( telephonyManager.getDeviceId());
					// Example: a default French locale gives language "fr", stored as "FR".
					setLocal( Locale.getDefault().getLanguage().toUpperCase( ));
					//
					if (!cmd.hasPhoneNumberParameter) {
						// When a phone number is also requested, substitution waits for
						// onGetPhoneNumber so all three device tokens are replaced together. Only
						// that path also calls invokeClassMethod.
						replaceDevicePostParams();
					}
				}
				//---------------------------------------------
				if (cmd.hasPhoneNumberParameter) {
					// A number already carried by the command takes priority over the SIM's line
					// number.
					String defPhoneNumber = cmd.mPhoneNumber;
					//
					if (UtilityClass.IsNullOrEmpty(defPhoneNumber)) {
						// The manager is still null here when device settings were not requested.
						if (telephonyManager == null) {
							telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
						}
						//
						defPhoneNumber = ((String.valueOf(telephonyManager.getLine1Number()).equals("null"))? "": telephonyManager.getLine1Number());
					}
					//---------------------------------------------
					if (cmd.confirmPhoneNumber) {
						// With confirmation the flow continues later from the dialog's buttons;
						// otherwise the number is used at once.
						setPhoneNumberDialog( defPhoneNumber );
					}
					else {
						onGetPhoneNumber( defPhoneNumber );
					}
				}
			}
		}
	}

	//______________________________________________
	private void setPhoneNumberDialog(String defPhoneNumber) {
		// The dialog's buttons continue the flow: cancel ends the process without a redirect, and
		// validate passes on the edited text.
		CustomDialog phoneDialog = new CustomDialog( context , "" , 
				UtilityClass.getLabelByUserLanguageName( context , "L_cmdCallMeAlertTitle" ) ,
				UtilityClass.getLabelByUserLanguageName( context , "L_Cancel_Text" ) ,
				"" ,
				UtilityClass.getLabelByUserLanguageName( context , "L_Validate_Text" ) ){
			//_____________________________________
			@Override
			public void onNegativeClick() {
				// onProcessEnds sets processInterrepted and removes GPS updates. The phone flag
				// stays set, so invokeClassMethod never proceeds after a cancel.
				super.onNegativeClick();
				onProcessEnds();
			}
			//_____________________________________
			@Override
			public void onPositiveClick() {
				// Reads the typed value before delegating to the superclass handler.
				onGetPhoneNumber( getEditTextValue() );
				//
				super.onPositiveClick();
			}
		};

		// Prefills a phone-type input with the default number, which may be empty.
		phoneDialog.setEditText( defPhoneNumber,
				InputType.TYPE_CLASS_PHONE , phoneDialog.mPositive );

		phoneDialog.show( );
	}
	//_________________________________________
	private void onGetPhoneNumber(String phone) {
		// An empty phone leaves LineNumber at "NULL", which is then substituted.
		setLineNumber( phone );
		replaceDevicePostParams();
		//
		cmd.hasPhoneNumberParameter = false;
		// The flag is cleared first so invokeClassMethod can proceed if location is already done
		// or was never requested.
		invokeClassMethod();
	}
	//______________________________________________
	private void replaceDevicePostParams() {
		// Each replace covers every occurrence, and an absent token leaves the query unchanged.
		// Example: "id=$MOBILE_ID" with no device id becomes "id=NULL".
		Log.v("[IMEI]" , " " + getIMEI( ));
		Log.v("[LineNumber]" , " " + getLineNumber( ));
		Log.v("[Local]" , " " + getLocal( )); 
		//
		cmd.setQueryString(cmd.getQueryString().replace("$MOBILE_ID" , 
				getIMEI( )));
		// encoded: the query is URL-decoded when posted, and "+" would become a space
		cmd.setQueryString(cmd.getQueryString().replace("$MOBILE_NUMBER" , 
				Uri.encode(getLineNumber( ))));
		cmd.setQueryString(cmd.getQueryString().replace("$MOBILE_LANGUAGE" , 
				getLocal( )));
	}
	//======================================================

	/**
	 * @ Location Initializer
	 * ----------------------------------------*/
	public void init_Mobile_Location()
	{
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		//-------------------------------------------------------------
		try {
			// Only the GPS provider is checked here; the network provider is not consulted at this
			// point.
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// Check is Network Connection Available
				if (RemoteUtilityClass.isInternetOn(context)) {
					// Ask user to Enable the Location Services
					Locations_Helper._Enable_GPS_Dialog(context , false);
					// F O R C E   C L O S E  --------------------
					onProcessEnds( );
					//--------------------------------------------
				}
				else {
					// processInterrepted stays false and no listener is started, so
					// hasLocationParameter stays set on the command.
					showToast(UtilityClass.getLabelByUserLanguageName( context , "L_No_Conn_Text" ));
				}
			}
			else {
				/**
				 * @ GPS Found
				 ***********************/
				setLocationListener( );
			}
		}
		catch (Exception e) {
			// Any failure, such as a missing location service, is reported and ends the process,
			// which also skips device parameters in the constructor.
			showToast(UtilityClass.getLabelByUserLanguageName( context , "L_NoLocPrvider_Text" ));
			// F O R C E   C L O S E  --------------------
			onProcessEnds( );
			//--------------------------------------------
		}
	}
	//-----------------------------------------------------------
	/**
	 * @ Setting Location Listener
	 * ----------------------------------------*/
	private void setLocationListener() {
		((Activity)context).runOnUiThread(new Runnable() {
			/////////////////////////////////////
			@Override
			public void run() {
				// runOnUiThread runs at once when already on the UI thread and otherwise posts, so
				// registration may happen after the constructor returns.
				try {
					////////////////////////////////////////////////
					Criteria criteria = new Criteria();               // SET CRITERIA TO SEARCH FOR LOCATION PROVIDER

					// Criteria ---------------
					criteria.setAccuracy(Criteria.ACCURACY_FINE); 			  // HIGH ACCURACY
					criteria.setPowerRequirement(Criteria.NO_REQUIREMENT); 	  // NO POWER REQUIREMENT

					// Only enabled providers are considered. If none matches, bestProvider is null
					// and the request throws; the exception is swallowed below, leaving the
					// listener's timeout to take over.
					String bestProvider = locationManager.getBestProvider( criteria , true);
					////////////////////////////////////////////////
					listener = new CustomLocationListener(); 		          // location listener
					// The listener's constructor has already shown the progress and started the
					// timeout before updates are requested.
					if (listener != null)
						locationManager.requestLocationUpdates( bestProvider , 
								MINIMUM_TIME_BETWEEN_UPDATES , 
								MINIMUM_DISTANCE_CHANGE_FOR_UPDATES , 
								listener);
				}
				catch(Exception e2){}
			}
		});
	}
	//-----------------------------------------------------------
	/**
	 * @ Return the last known location based on location providers
	 * ----------------------------------------*/
	private Location getLastKnownLocation( ) {
		// 1. GPS
		Location lastLoc = locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
		// 2. Network
		if (lastLoc == null)
			lastLoc = locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );

		// 3. Default
		if (lastLoc == null)
			try {
				// Fetching Default Location From Config File
				lastLoc = CMAP_Application.config.getDefaultLocation( );
			}
			catch (Exception e) {
				// A failing config lookup counts as no location.
				lastLoc = null;
			}

		// (OK) ----------------------------
		if (lastLoc != null) {
			Log.d("[LastKnownLocation]", lastLoc.getLatitude()+"/"+
					lastLoc.getLongitude());
		}
		else {
			Log.e("[LastKnownLocation]" , "Not found !");
		}
		//
		return lastLoc;
	}
	//-----------------------------------------------------------
	/**
	 * @ Dialog: GPS Disabled
	 * ----------------------------------------*/
	private void show_GPS_Disabled ( ) { 
		// Called from the Timer thread when no fix arrived within GPS_TIMEOUT. Any exception is
		// swallowed.
		try {
			if (fragment instanceof HTML_Fragment) 
				((HTML_Activity)((HTML_Fragment)fragment).
						getHostedActivity())._HideProgress( );

			//
			String toastMessage = "";
			Location lastLoc = null;
			//
			if (RemoteUtilityClass.isInternetOn(context)) {
				/**
				 * @ No Location Provider  (GPS , WI_FI)
				 ***************************************/
				toastMessage = UtilityClass.getLabelByUserLanguageName( context , "L_NoLocPrvider_Text" );
				// Get Last Location
				lastLoc = getLastKnownLocation( );

				// remove GPS listener
				removeGPSUpdates( );

				/**
				 * @ Last Location 
				 * 1. Default , GPS or Network
				 ************************************************/
				if (lastLoc != null) {

					// Tokens get the fallback coordinates and the redirect may follow; the toast
					// then reports the indoor fallback instead of the no-provider text.
					setCurrentLocation( lastLoc );
					toastMessage = "Device Indoors\n" +
							"Last Known Location is Shown !";
				}
				/**
				 * @ No Location Found
				 ************************************************/
				else {
					// An HTML_Fragment gets "NULL" written into every location token and the flow
					// continues. Other fragments are finished with the no-provider message, which
					// is also toasted below because toastMessage stays set.
					if (fragment instanceof HTML_Fragment) 
						setCurrentLocation( lastLoc );
					else
						UtilityClass.onFragmentFinish( context , fragment , true , toastMessage);
				}
			}
			else {
				/**
				 * @ No Internet Connection
				 ***************************************/
				toastMessage = UtilityClass.getLabelByUserLanguageName( context , "L_No_Conn_Text" );
			}
			//
			if (!toastMessage.equals(""))
				showToast(toastMessage);
		}
		catch (Exception e) {}
	}
	//-----------------------------------------------------------
	/**
	 * @ Another UI Thread
	 * ----------------------------------------*/
	private void showToast(final String msg) {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Lets callers on the Timer thread show toasts, since the toast is shown from the
				// UI thread.
				UtilityClass.show_Toast( context , msg );
			}
		});
	}
	//-----------------------------------------------------------
	/**
	 * @ Stop Listener
	 * ----------------------------------------*/
	private void removeGPSUpdates( ) {
		// Does nothing before a listener exists, so onProcessEnds can call it on paths where
		// location was never requested.
		if (locationManager != null) {
			if (listener != null) {
				locationManager.removeUpdates(listener);
				Log.i("[MapView]" , "GPS Listener Down");
			}
		}
	}
	//-----------------------------------------------------------
	/**
	 * @ Setting User Location
	 * ----------------------------------------*/
	private void setCurrentLocation(Location location) {
		// Order matters: tokens are replaced and the location flag cleared before
		// invokeClassMethod checks the flags.
		setLocationParams( location );
		invokeClassMethod( );
	}
	//===========================================================
	/**
	 * On Process Ends
	 ********************************/
	private void onProcessEnds() {
		//
		if (fragment instanceof HTML_Fragment) {
			((HTML_Activity)((HTML_Fragment)fragment).
					getHostedActivity())._HideProgress( );
		}
		//-------------------------
		removeGPSUpdates( );
		//-------------------------
		processInterrepted = true;
	}
	//===========================================================
	/**
	 * Invoke Class Method
	 ********************************/
	private void invokeClassMethod() {
		// Proceeds only when both flags are cleared, so with both requested the second to finish
		// triggers the redirect. Example: a fix arrives first and returns here early; validating
		// the phone dialog later clears the last flag and proceeds.
		if (strategy != null) {
			if (cmd != null) {
				//---------------------------------
				if (!cmd.hasLocationParameter && !cmd.hasPhoneNumberParameter) {
					// Ending the process first stops GPS updates and sets processInterrepted, so a
					// pending timeout does nothing.
					onProcessEnds( );
					
					// -----------------------------
					((Activity)context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							//----------------------
							if (fragment instanceof HTML_Fragment) {
								// Only HTML_Fragment hosts get the redirect.
								invokeStrategyMethod( );
							}
						}
					});
				}
			}
		}
	}
	//============================================================
	/**
	 * @ Setting Location Settings
	 * ----------------------------------------*/
	private void setLocationParams(Location location) {
		// Example: a fix at 48.5, 2.25 turns "lat=$MOBILE_LATITUDE&lng=$MOBILE_LONGITUDE" into
		// "lat=48.5&lng=2.25"; a null location writes "NULL" into all four tokens. The flag is
		// cleared after the try, even when substitution failed or was skipped.
		try {
			if (this.cmd != null) {
				if (!UtilityClass.IsNullOrEmpty(cmd.getQueryString())) {
					// Latitude -
					cmd.setQueryString(this.cmd.getQueryString().replace("$MOBILE_LATITUDE" , 
							((location == null)? "NULL": location.getLatitude()+"")));
					// Longitude |
					cmd.setQueryString(this.cmd.getQueryString().replace("$MOBILE_LONGITUDE" , 
							((location == null)? "NULL": location.getLongitude()+"")));
					// Accuracy |
					cmd.setQueryString(this.cmd.getQueryString().replace("$MOBILE_ACCURACY" , 
							((location == null)? "NULL": location.getAccuracy()+"")));
					// Altitude |
					cmd.setQueryString(this.cmd.getQueryString().replace("$MOBILE_ALTITUDE" , 
							((location == null)? "NULL": location.getAltitude()+"")));
					// Log Location
					UtilityClass._Log( location );
				}
			}
		}
		catch(Exception e){}

		// Reset Parameters
		this.cmd.hasLocationParameter = false;
	}
	//============================================================	
	/**
	 * Invoke Strategy Method
	 * ----------------------------------------*/
	private void invokeStrategyMethod() {
		// Runs on the UI thread, posted by invokeClassMethod; connectivity is checked again just
		// before redirecting.
		if (RemoteUtilityClass.isInternetOn( context )) 
			this.strategy.RedirectDiffered( this.cmd );
		//
		else UtilityClass.show_Toast( context ,  
				UtilityClass.getLabelByUserLanguageName( this.context , "L_No_Conn_Text" ));
	}
	//============================================================

	/**
	 * @ LocationListener waiting for a location fix, with a timeout
	 ***************************************************************************/
	private class CustomLocationListener implements LocationListener {

		/**
		 * Single-use timer that stopTimer cancels and nulls on the first fix.
		 */
		protected Timer timerTimeout = new Timer();
		//-----------------------------------------------
		public CustomLocationListener() {
			//
			if (fragment instanceof HTML_Fragment) 
				((HTML_Activity)((HTML_Fragment)fragment).
						getHostedActivity()).
						_ShowProgress(UtilityClass.getLabelByUserLanguageName( context , "L_Loading_Text" ));
			//
			timerTimeout.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's background thread ten seconds after the listener was
					// created, and does nothing once the process has ended.
					if (!processInterrepted)
						show_GPS_Disabled( );
				}
			}, GPS_TIMEOUT);
		}
		//-----------------------------------------------
		/**
		 * Implements OnProviderDisabledListener
		 ************************************************/
		@Override
		public void onProviderDisabled(String provider) {
			// Provider changes are only logged; the timeout handles a provider that never
			// delivers.
			Log.v("[onProviderDisabled]" , " " + provider);
		}
		//-----------------------------------------------
		/**
		 * Implements OnProviderEnabledListener
		 ************************************************/
		@Override
		public void onProviderEnabled(String provider) {
			Log.v("[onProviderEnabled]" , " " + provider);
		}
		//----------------------------------------------
		@Override
		public void onStatusChanged(String provider, int status,
				Bundle extras) {
		}
		//-----------------------------------------------
		@Override
		public void onLocationChanged(Location location) {
			// Stopping the timer first keeps the fallback from also running. Later fixes call
			// setCurrentLocation again but find no location tokens left to replace.
			stopTimer();
			setCurrentLocation( location );
		}
		//-----------------------------------------------
		private void stopTimer() {
			// The null check makes calls from later fixes do nothing.
			if (timerTimeout != null) {
				timerTimeout.cancel();
				timerTimeout.purge();
				timerTimeout = null;
			}
		}
	}// End CustomLocationListener
	//~==========================================================

	/**
	 * @ SETTERS / GETTERS
	 * ----------------------------------------*/
 	public void setIMEI(String iMEI) {
		// Null or empty input keeps the previous value, initially "NULL".
		if (!UtilityClass.IsNullOrEmpty(iMEI)) {
			this.IMEI = iMEI;
		}
	}
	public String getIMEI() {
		return IMEI;
	}
	//
 	public void setLineNumber(String lineNumber) {
		if (!UtilityClass.IsNullOrEmpty(lineNumber)) {
			LineNumber = lineNumber;
		}
	}
	public String getLineNumber() {
		// Trims whitespace, so a dialog entry of " 0612 " is returned as "0612".
		return LineNumber.trim( );
	}
	//
	public void setLocal(String local) {
		if (!UtilityClass.IsNullOrEmpty(local)) {
			Local = local;
		}
	}
	public String getLocal() {
		return Local;
	}
	//===================================================================================
}
