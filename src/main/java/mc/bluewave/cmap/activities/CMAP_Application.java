/*
 * Holds the app-wide state of the portal client as public static fields: server endpoints, session
 * and authentication flags, catalog items, user, location data and cached bitmaps. onCreate
 * installs a default handler that restarts the app on an uncaught exception. setURLs builds every
 * endpoint by appending a page name to the URL of CURRENT_ENVIRONMENT, so that field must be set
 * first. Subclasses call _PackageInfo to record the package name, version and external directory
 * name. The two add helpers create their lists on first use.
 */
package mc.bluewave.cmap.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageButton;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Hashtable;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.contracts.IAnalyticProvider;
import mc.bluewave.cmap.models.ApplicationConfig;
import mc.bluewave.cmap.models.ApplicationForm;
import mc.bluewave.cmap.models.CatalogItem;
import mc.bluewave.cmap.models.DocumentNotification;
import mc.bluewave.cmap.models.Environment;
import mc.bluewave.cmap.models.GetStartedDocument;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.models.LN_Key;
import mc.bluewave.cmap.models.Language;
import mc.bluewave.cmap.models.License;
import mc.bluewave.cmap.models.SettingList;
import mc.bluewave.cmap.models.User;
import mc.bluewave.cmap.models.location.Categorie;
import mc.bluewave.cmap.models.location.GeoCommand;
import mc.bluewave.cmap.models.location.Location;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.ErrorDialog;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

import shared.ui.actionscontentview.ActionsContentView;

public class CMAP_Application extends Application {

	public static LN_Key LN;
	public static SettingList settings;

	public static String CMAP_Version = "4.5.0";

	/**
	 * setURLs does not set this address; subclasses assign it during startup.
	 */
	public static String DOMAIN_URL;
	public static String FILES_URL;
	public static String HTML_URL;
	public static String HOME_URL;
	public static String CLASSIC_AUTH_URL;
	public static String LOSTPASSWORD_URL;
	public static String WEB_PAGE_AUTH_URL;
	public static String EXTERNAL_WEB_PAGE_AUTH_URL;
	public static String EXTERNAL_WEB_PAGE_USER_CONTEXT_AUTH_URL;
	public static String PROVIDER_URL;
	public static String DOCUMENTS_NOTIFS_COUNTS;

	public static String CATALOGITEMS_URL;
	public static String RAPPORT_URL;
	public static String APPLI_CONFIG_URL;
	public static String DC_VIEW_URL;
	public static String LN_PARAM_URL;
	public static String APPLI_LAUNGUAGE_URL;
	public static String LOCATIONS_BASE_URL;
	public static String PUSH_NOTIFS;
	public static String PUSH_NOTIFS_COUNT;
	public static String SECURITY_POLICY;
	public static String LOG_OUT;
	public static String WEB_PAGE_UPDATE_USER_PROFILE_URL;
	
	public static String PARAM_URL;

	public static String _FSB_SCROLLITEM_URLSUFFIX;

	public static final boolean DEBUG = false;
	public static final String PUBLIC_USER_ID = "anonymous";
	public static String publish_key;
	public static final String DocumentQualifier = "DOCQ1_MOBILITY";
	public static final String HEADER_AP = "bws_apmobility";
	/**
	 * Evaluates to "&DocQualifier=DOCQ1_MOBILITY", ready to append to an existing query string.
	 */
	public static final String SQLvQueryString = "&DocQualifier="
			+ DocumentQualifier;

	public static CatalogItem _launcher;
	public static CatalogItem _categories;
	public static CatalogItem _fastBar;
	public static CatalogItem _mobility;
	public static Item _home;
	public static CatalogItem _launcher_scu;
	public static CatalogItem _fastBar_scu;

	public static String Version;
	public static int VersionCode;
	public static String PACKAGE;

	public static String domain;
	public static String environment;
	public static boolean refresh = false;
	/**
	 * These launcher and home drawables are defaults that subclasses overwrite; res_logo and
	 * res_splash stay 0 until a subclass assigns them.
	 */
	public static int res_Home = R.drawable.home;
	public static int res_Launcher = R.drawable.dashbord;
	public static int res_logo;
	public static int res_splash;

	public static int progressColor = StyleUtilityClass.Color("#a8a5a1");

	public static final String WebCache_Dir = "WebCache";
	public static String SEARCH_AUTHORITY = "";
	public static Context Home_Context;
	public static Context Notification_Context;
	public static String File_Storage;
	/**
	 * Used as a prefix: setExternalDir appends removePunc(PACKAGE) to it once.
	 */
	public static String External_Directory = "CMAP_";
	/**
	 * Stops the package name from being appended a second time if _PackageInfo runs again in the
	 * same process.
	 */
	public static boolean External_Directory_Set = false;
	public static ActionsContentView mSideMenuWrapper;
	public static ImageButton SideMenu_BT;
	public static boolean SideMenuReady = false;
	public static boolean _Exit = false;
	public static boolean User_Changed = false;
	public static boolean GeoEnd = false;
	public static String LOGGIN = "";
	public static String PASSWORD = "";
	public static String PASSWORD_SECURITY_POLICY = "";
	public static boolean SetSessionId = false;
	public static String PrivateSessionWebCookie = "";
	public static Bundle PrivateSessionWebExtras = null;
	public static boolean TrustCertificate = false;
	public static boolean isClassicPrivate = false;
	public static boolean isExternalPrivate = false;
	public static boolean isWebPrivate = false;
	public static boolean isUserSettings = false;
	public static boolean authenticationSuccess = false;
	public static boolean Session_Down = false;
	public static String USER_AGENT = "";
	/**
	 * Stays null until the first mAddDocumentNotification call.
	 */
	public static ArrayList<DocumentNotification> mDocumentNotification;
	public static ArrayList<GetStartedDocument> mGetStartedDocuments;
	public static String Project_ID = "";
	public static String REGISTRATION_ID = "";
	public static boolean Refresh_xml_catalogItem = false;
	public static boolean AppisUpgrade = false;

	public static boolean resetURL = false;

	// thread
	public static boolean should_intercept_thread = false;
	public static String splash = "splash.png";
	public static String default_icon = "defauticon.png";
	public static String logo = "logo.png";
	public static String listIcon = "lst_ic.png";
	public static String listActivIcon = "lst_ac_ic.png";
	public static String singleListIcon = "s_lst_ic.png";
	public static String singleListActivIcon = "s_lst_ac_ic.png";
	public static String multipleListIcon = "m_lst_ic.png";
	public static String multipleListActivIcon = "m_lst_ac_ic.png";
	public static final String[] Buttons_Icons = { "phone.png", "mobile.png",
			"email.png", "web.png", "maps.png" };

	public static int Notif_Count = 0;
	/**
	 * Static and synchronized, so cached icons last as long as the process and can be read from
	 * several threads.
	 */
	public static Hashtable<String, Bitmap> mBitmapIcones = new Hashtable<String, Bitmap>();
	public static boolean OnLoadCacheDocuments = false;
	public static Intent sessionIntent;
	public static Context sessionFragment;
	public static Handler sessionHandler;
	public static boolean _RefreshLauncher = false;
	public static boolean _RefreshFSB = false;
	public static boolean _ShouldRefreshFooter = false;
	
	public static Environment CURRENT_ENVIRONMENT;
	public static ApplicationForm SQLvForm;
	public static String Current_Auth_Item_AnalyticTag = "";
	public static Item Current_Auth_Item = null;
	public static boolean Current_Auth_Item_Success = false;
	public static boolean Current_Auth_Item_Authenticated = false;
	
	public static ApplicationConfig config;
	public static ArrayList<Language> languages;
	public static ErrorDialog error_dialog;
	public static ArrayList<License> licenses;
	public static User user;
	
	public static LatLng currentPoint;
	public static ArrayList<Location> locations;
	public static GeoCommand geoCommand;
	public static LatLng routeFrom;
	public static ArrayList<Categorie> geoData;
	
	public static boolean sessionMutexFlag = true;
	public static boolean shouldRefreshAfterSession = false;
	public static boolean shouldRefreshFlipViewAfterSession = false;
	
	/**
	 * mCacheFilesToDelete is created on first use by mAddCacheFileToDelete; mTempUpoaldFiles is
	 * not created here.
	 */
	public static ArrayList<String> mTempUpoaldFiles,mCacheFilesToDelete;

	public static boolean isAnalyticProviderInitialized = false;
	public static boolean isHomeTagSent = false;
	public static Hashtable<String, IAnalyticProvider> services = new Hashtable<String, IAnalyticProvider>();
	
	public CMAP_Application() {

		super();

	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Restart the application on any uncaught exception
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
					@Override
					public void uncaughtException(Thread thread, Throwable ex) {
						UtilityClass._ReStart_Application(CMAP_Application.this);
					}
				});
		Log.i("[CMAP]", "UncaughtException --> created");
	}

	public static void setURLs() {
		// Throws NullPointerException while CURRENT_ENVIRONMENT is null. The URL is joined to each
		// page name with no separator, so it must end in "/"; otherwise "LostPassword.asp" would
		// merge into its last path segment.
		String DOMAIN = CMAP_Application.CURRENT_ENVIRONMENT.getUrl();

		// FILES_URL and HTML_URL differ only in the case of the parameter name; callers append a
		// document ID to either one.
		FILES_URL = DOMAIN + "dcview.asp?DocumentID=";
		HTML_URL = DOMAIN + "dcview.asp?documentid=";
		HOME_URL = DOMAIN + "dashboard.asp?dashboardid=";
		CLASSIC_AUTH_URL = DOMAIN + "MobilityAuthentication.asp";
		LOSTPASSWORD_URL = DOMAIN + "LostPassword.asp";
		// There are three external-authentication entry points: through the login page, through
		// the site root with a redirect, and straight to the page for a user-context login.
		WEB_PAGE_AUTH_URL = DOMAIN
				+ "login.asp?PageRedirect=MobilityAuthenticationExternal.asp";
		EXTERNAL_WEB_PAGE_AUTH_URL = DOMAIN
				+ "?PageRedirect=MobilityAuthenticationExternal.asp";
		EXTERNAL_WEB_PAGE_USER_CONTEXT_AUTH_URL = DOMAIN
				+ "MobilityAuthenticationExternal.asp";
		PARAM_URL = DOMAIN + "MobilitySetting.asp";
		LN_PARAM_URL = DOMAIN + "MobilitySetting.asp?cmd=languagelist";
		WEB_PAGE_UPDATE_USER_PROFILE_URL = DOMAIN + "updateprofile.asp";
		PROVIDER_URL = DOMAIN + "MobilityProvider.asp";
		CATALOGITEMS_URL = DOMAIN + "CatalogItemMobile.asp";
		RAPPORT_URL = DOMAIN + "ExecuteMobilityReport.asp";
		APPLI_CONFIG_URL = DOMAIN + "MobilityConfig.asp";
		APPLI_LAUNGUAGE_URL = DOMAIN + "activportalmessage.asp";
		// Ends in "?" so callers append their query parameters directly.
		LOCATIONS_BASE_URL = DOMAIN + "geolocationprovider.asp?";
		PUSH_NOTIFS = DOMAIN + "MobilityNotificationPush.asp";
		PUSH_NOTIFS_COUNT = DOMAIN
				+ "MobilityProvider.asp?cmd=getNotificationCount";
		DOCUMENTS_NOTIFS_COUNTS = DOMAIN + "MobilityCatalogNotif.asp";
		SECURITY_POLICY = DOMAIN + "MobilityProvider.asp?cmd=getpolicies";
		LOG_OUT = DOMAIN + "dashboard.asp?flushcache=2";
	}

	/**
	 * PACKAGE must be set before setExternalDir runs, because that method appends it to
	 * External_Directory.
	 */
	public void _PackageInfo() {
		try {
			// package name
			PACKAGE = getPackageName();
			setExternalDir();

			// version and version code
			PackageInfo pInfo = getPackageManager().getPackageInfo(PACKAGE, 0);

			Version = pInfo.versionName;
			VersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to version "1.0" and code 1 when the package manager cannot find this
			// app's own package.
			Version = "1.0";
			VersionCode = 1;
		}

		Log.e("[Version Name]", " " + Version);
	}

	private void setExternalDir() {
		if (!External_Directory_Set) {
			// Runs only while the flag is false, so a directory name is built from the prefix and
			// one cleaned package name.
			External_Directory += UtilityClass.removePunc(PACKAGE);
			External_Directory_Set = true;
			Log.e("[External Dir]", " " + External_Directory);
		}
	}

	/**
	 * Creates the list on first use and then appends; duplicates and call order are kept as given.
	 */
	public static void mAddDocumentNotification(DocumentNotification doc) {
		if (mDocumentNotification == null)
			mDocumentNotification = new ArrayList<DocumentNotification>();
		mDocumentNotification.add(doc);

	}

	public static void mAddCacheFileToDelete(String file) {
		if (mCacheFilesToDelete == null)
			mCacheFilesToDelete = new ArrayList<String>();
		// Skips a name already in the list, matched by equals with a linear scan, so each file is
		// queued at most once.
		if(!mCacheFilesToDelete.contains(file))
		mCacheFilesToDelete.add(file);

	}
}
