/*
 * Session and push-token helpers built on the application's static login state. An instance checks
 * GCM registration and posts the registration id, plus the credentials in classic mode, to the
 * user-context URL on a background thread, and its handler logs the reply. The static methods set
 * the authentication-mode flags, set anonymous or blank credentials, and pick the auth URL. They
 * also clear stored session cookies or cut them down to the APAL entry. The URL and cookie checks
 * read the mode flags, so _SetAuthenticationMode must run before them to give mode-specific
 * results.
 */
package mc.bluewave.cmap.tools;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.ui.ErrorDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginUtilityClass {

	public static final String USER_LN_KEY = "userLanguage";
	public static final String PUSH_KEY = "mobilitypushtoken";
	public static final String LOG_KEY = "userName";
	public static final String PWS_KEY = "passWord";

	private Handler mHandler;
	private Context context;

	public LoginUtilityClass(Context context) {
		this.context = context;
		// The handler is created on the constructing thread, so that thread needs a looper. The
		// server reply arrives as a RESPONSE string in the message data and is only logged.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String bundleResult = msg.getData().getString("RESPONSE");

				UtilityClass.Log("[Send Push Response]", "" + bundleResult, Log.VERBOSE);

			}
		};

	}

	public void GetPushToken() {

		boolean internetOn = RemoteUtilityClass.isInternetOn(context);

		try {
			if (internetOn) {
				GCMRegistrar.checkDevice(context);
				GCMRegistrar.checkManifest(context);
				// If the device is not marked as registered on the server, or the stored id is
				// empty, a new registration is requested; otherwise the existing id is sent
				// straight away. Any exception, including one from checkDevice or checkManifest,
				// is swallowed.
				if (GCMRegistrar.isRegisteredOnServer(context)) {
					CMAP_Application.REGISTRATION_ID = GCMRegistrar.getRegistrationId(context);
					if (CMAP_Application.REGISTRATION_ID.equals("")) {
						RemoteUtilityClass.registerForGCM(context);
					} else {
						sendPushToken();
					}
				} else {
					RemoteUtilityClass.registerForGCM(context);
				}
			}
		} catch (Exception e) {

		}
	}

	public void sendPushToken() {
		try {
			if (RemoteUtilityClass.isInternetOn(context)
					&& GCMRegistrar.isRegisteredOnServer(context)) {
				if (CMAP_Application.REGISTRATION_ID != null && !CMAP_Application.REGISTRATION_ID.equals("")) {
					UtilityClass.Log("[SendPushToken]", ": " + CMAP_Application.REGISTRATION_ID, Log.DEBUG);
					ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair(PUSH_KEY, CMAP_Application.REGISTRATION_ID));
					sendTokenThread(parameters);
				}
			}
		} catch (Exception e) {

		}
	}
	
	public static String getUserCxtUrl(boolean getPublic){		
		// The external user-context URL is used only for a non-public request in external mode.
		// Every other case gets the classic URL.
		return (getPublic || !CMAP_Application.isExternalPrivate) ? CMAP_Application.CLASSIC_AUTH_URL
				: CMAP_Application.EXTERNAL_WEB_PAGE_USER_CONTEXT_AUTH_URL;			
	}

	private void sendTokenThread(ArrayList<NameValuePair> parameters) {

		// Classic mode sends the login and password along with the token.
		if (CMAP_Application.isClassicPrivate) {
			parameters.add(new BasicNameValuePair(LOG_KEY, CMAP_Application.LOGGIN));
			parameters.add(new BasicNameValuePair(PWS_KEY, CMAP_Application.PASSWORD));
		}
		
		RemoteUtilityClass.performOnBackgroundThread(context, mHandler,"PushToken", getUserCxtUrl(false),
				RemoteUtilityClass.FormEntity("PushToken", parameters),
				null, null, null);

	}

	public static void _ShowLoginFailedDialog(Context context) {

		String Error_Title = UtilityClass.getLabelByUserLanguageName(context, "L_Loggin_Text");
		String msg = UtilityClass.getLabelByUserLanguageName(context, "L_LogginFail_Text");

		new ErrorDialog(context, "", Error_Title, msg, "").show();

	}

	public static boolean IsUserPublic(String loggin) {
		// Null, empty, or "anonymous" in any letter case all count as public.
		return UtilityClass.IsNullOrEmpty(loggin) ? true : loggin.equalsIgnoreCase("anonymous");
	}
	
	public static boolean IsUserPublic(){
		return IsUserPublic(CMAP_Application.LOGGIN);
	}
	
	public static void setPublicUser(){
		CMAP_Application.LOGGIN = "anonymous";
		CMAP_Application.PASSWORD = "anonymous";	
	}
	
	public static void initUserCredentials(){
		CMAP_Application.LOGGIN = "";
		CMAP_Application.PASSWORD = "";
	}


	public static boolean isPrivateSessionCookiesNotEmpty(Preferences pref){
		return !UtilityClass.IsNullOrEmpty(pref.getSessionCookie());
	}
	
	public static boolean isPrivateSessionCookiesExistAndNotEmpty(Preferences pref){		
		// In external mode, any non-empty stored cookie counts. In other modes, the global web
		// cookie must also contain APAL.
		return CMAP_Application.isExternalPrivate ? 
				isPrivateSessionCookiesNotEmpty(pref) : 
					(isPrivateSessionCookiesNotEmpty(pref) && CMAP_Application.PrivateSessionWebCookie.contains("APAL")) ;
	}
	
	public static void ResetWebSessionCookies(Context cxt ,Preferences pref, Bundle extras) {

		// if need to re-loggin
		if (extras.getBoolean("LogIn", false)
				|| extras.getBoolean("LogOutPublic", false)
				|| extras.getBoolean("Item_Auth", false)) {

			pref.emptySessionCookie();
			RemoteUtilityClass.ResetRequestManagers(cxt);

		} else if (extras.getBoolean("session_expired", false)) {

			RemoteUtilityClass.ResetRequestManagers(cxt);

			if (isPrivateSessionCookiesNotEmpty(pref)) {

				if (CMAP_Application.isExternalPrivate) {
									
					pref.emptySessionCookie();
					
				} else if (CMAP_Application.isWebPrivate) {
					// Keep only the APAL
					String cookie = getAPALCookie();
					pref.setSessionCookie(cookie);
				} 
			}

		}

	}

	public static void ResetWebSessionCookies(Context cxt ,Preferences pref) {

		if (isPrivateSessionCookiesNotEmpty(pref)) {

			// Only a cookie containing APAL is changed here. Its APAL entry is kept if it contains
			// "token"; otherwise the cookie is emptied and the request managers are reset.
			if (CMAP_Application.PrivateSessionWebCookie.contains("APAL")) {

				String cookie = getAPALCookie();

				if (!UtilityClass.IsNullOrEmpty(cookie)&& cookie.contains("token")) {
					pref.setSessionCookie(cookie);
				} else {					
					pref.emptySessionCookie();
					RemoteUtilityClass.ResetRequestManagers(cxt);
				}
			}

		} else {
			RemoteUtilityClass.ResetRequestManagers(cxt);
		}
	}
	
	private static String getAPALCookie() {
		
		// For example, "sid=1;APAL=tok=9" splits into "sid=1" and "APAL=tok=9". The limit of 2
		// keeps the later equals sign in the value, giving "APAL=tok=9;". If several entries
		// match, the last one wins; if none match, the result is empty.
		String[] keyValueSets = CMAP_Application.PrivateSessionWebCookie.split(";");
		String APAL = "";
		for (String keyValueSet : keyValueSets) {
			String[] keyValue = keyValueSet.split("=", 2);
			String key = keyValue[0];
			if (key.equalsIgnoreCase("APAL")) {
				String value = "";
				if (keyValue.length > 1) {
					value = keyValue[1];
				}
				APAL = key + "=" + value + ";";
			}
		}
		
		return  APAL;
	}

	public static void _SetAuthenticationMode(String AuthenticationType) {

		try {
			
			// All three flags are cleared first, so at most one ends up true. An unknown type
			// leaves all three false, and so does a null type, which throws inside the try.
			CMAP_Application.isClassicPrivate = false;
			CMAP_Application.isExternalPrivate = false;
			CMAP_Application.isWebPrivate = false;

			if (AuthenticationType.equalsIgnoreCase("classic")){
				
				CMAP_Application.isClassicPrivate = true;				
			
			} else if (AuthenticationType.equalsIgnoreCase("web")) {

				CMAP_Application.isWebPrivate = true;

			} else if (AuthenticationType.equalsIgnoreCase("external")) {

				CMAP_Application.isExternalPrivate = true;
			}

		} catch (Exception ex) {
			
		}

	}

	public static boolean isWebCookies() {
		// The result is true in web or external mode, or when no mode is set, as long as the
		// global cookie is non-empty.
		return (!CMAP_Application.isClassicPrivate && !UtilityClass.IsNullOrEmpty(CMAP_Application.PrivateSessionWebCookie));
	}

	public static boolean isInternalWebCookies() {
		return (CMAP_Application.isWebPrivate && !UtilityClass.IsNullOrEmpty(CMAP_Application.PrivateSessionWebCookie));
	}

}
