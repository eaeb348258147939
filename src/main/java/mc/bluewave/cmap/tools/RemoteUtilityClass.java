/*
 * Static HTTP layer that sends the app's GET and POST requests through one shared
 * DefaultHttpClient and turns each response into a status string such as "CONN_KO", "SESSION" or a
 * module-specific success value. Callers usually go through performOnBackgroundThread, which
 * starts a thread that either loads the catalogue or calls openConnection; openConnection picks
 * HttpPost_Res when an entity is given and HttpGet_Res otherwise, and sendResult hands the string
 * to the caller's Handler under the "RESPONSE" key. Every response is first checked for the
 * "cmd:authenticate" marker, which routes to _ManageSession, then for an XML error block, and only
 * then is it parsed by the parser for its Module name. Some modules chain further requests on the
 * same thread, and cookies are copied both ways between the client's cookie store and the WebView
 * CookieManager. The static mContext, set by the last background call, is the context that
 * parsers, Preferences and session handling use.
 */
package mc.bluewave.cmap.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.StartManager;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.models.CopyInputStream;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.models.MultipartFileEntity;
import mc.bluewave.cmap.parsers.Account_Parser;
import mc.bluewave.cmap.parsers.CatalogItems_Parser;
import mc.bluewave.cmap.parsers.Configuration_Parser;
import mc.bluewave.cmap.parsers.DocumentNotifications_Parser;
import mc.bluewave.cmap.parsers.Languages_Parser;
import mc.bluewave.cmap.parsers.Licenses_Parser;
import mc.bluewave.cmap.parsers.LocationPoints_Parser;
import mc.bluewave.cmap.parsers.Messages_Parser;
import mc.bluewave.cmap.parsers.Preferences_Parser;
import mc.bluewave.cmap.parsers.PushCount_Parser;
import mc.bluewave.cmap.parsers.SQLVCriterion_Parser;
import mc.bluewave.cmap.parsers.ServerError_Parser;
import mc.bluewave.cmap.parsers.WebCommands_Parser;
import mc.bluewave.cmap.ui.LoadingDialog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import static mc.bluewave.cmap.tools.LoginUtilityClass.IsUserPublic;
import static mc.bluewave.cmap.tools.UtilityClass.InputStreamtoString;
import static mc.bluewave.cmap.tools.UtilityClass.IsNullOrEmpty;
import static mc.bluewave.cmap.tools.UtilityClass.Log;
import static mc.bluewave.cmap.tools.UtilityClass.SystemGC;
import static mc.bluewave.cmap.tools.UtilityClass.fileExist;
import static mc.bluewave.cmap.tools.UtilityClass.getLabelByUserLanguageName;
import static mc.bluewave.cmap.tools.UtilityClass.getResourceName;
import static mc.bluewave.cmap.tools.UtilityClass.normalizeString;
import static mc.bluewave.cmap.tools.UtilityClass.saveFile;
import static mc.bluewave.cmap.tools.UtilityClass.show_Toast;

/**
 * Holds only static members and is never instantiated here; all requests share mHttpClient and
 * mContext, so requests started from different screens at the same time use whichever context was
 * stored last.
 */
public class RemoteUtilityClass {

    /**
     * Shared across every request so that cookies in its store carry the session from one call to
     * the next; null means the next getmHttpClient call builds a new client with an empty cookie
     * store.
     */
    private static DefaultHttpClient mHttpClient;
    /**
     * Overwritten by each performOnBackgroundThread and getDocumentsNotifsCounts call and read by
     * openConnection, the parsers, Preferences, storeData and _ManageSession; it stays null until
     * one of those setters has run.
     */
    private static Context mContext;
    /**
     * Holds the dialog passed to getDocumentsNotifsCounts until mHandlerDocumentsNotifications
     * dismisses it and sets it back to null.
     */
    private static LoadingDialog mProgress;
    /**
     * Holds the pull-to-refresh view from getDocumentsNotifsCounts until the documents handler
     * completes its refresh and clears the reference.
     */
    private static PullToRefreshScrollView mScroll;

    /**
     * Receives the "Pws_Policy" result; it only logs, because HttpGet_Res has already stored the
     * policy before the message is sent. Like the other static handlers, it uses the looper of the
     * thread that first initialises this class.
     */
    @SuppressLint("HandlerLeak")
    private static Handler mHandlerPolicys = new Handler() {
        public void handleMessage(Message msg) {
            String bundleResult = msg.getData().getString("RESPONSE");
            Log("[PWS Policy]", "" + bundleResult, Log.VERBOSE);
        }
    };

    /**
     * Receives the logout result and only logs it; a successful GET yields "LogOut_OK".
     */
    @SuppressLint("HandlerLeak")
    private static Handler mHandlerLogOut = new Handler() {
        public void handleMessage(Message msg) {
            String bundleResult = msg.getData().getString("RESPONSE");
            Log("[LogOut Response]", "" + bundleResult, Log.ERROR);
        }
    };

    /**
     * Receives the "Notif_Count" result; PushCount_Parser has already consumed the body in
     * HttpGet_Res, so this only logs it.
     */
    @SuppressLint("HandlerLeak")
    private static Handler mHandlerNotifications = new Handler() {
        public void handleMessage(Message msg) {
            String bundleResult = msg.getData().getString("RESPONSE");
            Log("[Notifications Response]", "" + bundleResult, Log.ERROR);
        }
    };
    
    /**
     * Runs after the documents-count request whatever its outcome, closing the loading dialog and
     * pull-to-refresh that getDocumentsNotifsCounts stored, then nulling both so the views are not
     * kept alive or touched a second time.
     */
    @SuppressLint("HandlerLeak")
    private static Handler mHandlerDocumentsNotifications = new Handler() {
        public void handleMessage(Message msg) {
            String bundleResult = msg.getData().getString("RESPONSE");
            Log("[Documents Notifications Response]", "" + bundleResult, Log.VERBOSE);
            if ((mProgress != null) && (mProgress.isShowing())) {
            	mProgress.dismiss();
            	mProgress = null;
            }
            if ((mScroll != null) && (mScroll.isRefreshing())) {
        		mScroll.onRefreshComplete();
        		mScroll = null;
            }
        }
    };

    /**
     * Drops the shared client so that the next request starts with a fresh client and an empty
     * cookie store, clears the WebView cookies as well, then asks for garbage collection.
     */
    public static void ResetRequestManagers(Context cxt) {
        setmHttpClient(null);
        Log("[HttpClient]", "CLEAR ALL", Log.ERROR);
        ResetCookiesManager(cxt);
        SystemGC();
    }

    public static void ResetCookiesManager(Context cxt) {
        //clear the stored cookies ...
        CookieSyncManager.createInstance(cxt);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        Log("[Cookies Manager]", "CLEAR ALL", Log.ERROR);
    }

    /**
     * Passing null forces getmHttpClient to build a new client on its next call.
     */
    public static void setmHttpClient(DefaultHttpClient httpClient) {
        mHttpClient = httpClient;
    }

    /**
     * Lazily creates the client through CMAP_HttpClient._Get on first use or after a reset, so
     * callers never receive null.
     */
    public static DefaultHttpClient getmHttpClient() {
        if (null == mHttpClient) {
            mHttpClient = CMAP_HttpClient._Get();
        }
        return mHttpClient;
    }

    /**
     * Builds a WebSettings through its hidden (Context, WebView) constructor with a null WebView,
     * which yields the default WebView user agent without creating a real view; if that
     * constructor is missing or throws, it falls back to creating a WebView.
     */
    public static String getUserAgentString(Context context) {
        String userAgentString;
        try {
            Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
            constructor.setAccessible(true);
            try {
                WebSettings settings = constructor.newInstance(context, null);
                userAgentString = settings.getUserAgentString();
            } finally {
                // Restores the constructor's accessibility in finally, even when newInstance
                // throws.
                constructor.setAccessible(false);
            }
        } catch (Exception e) {
            userAgentString = new WebView(context).getSettings().getUserAgentString();
        }
        return userAgentString;
    }

    /**
     * Returns true only when there is an active network that is both available and connected; with
     * no active network, getActiveNetworkInfo returns null and the result is false.
     */
    public static boolean isInternetOn(Context c) {
        ConnectivityManager conMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        return (info != null && info.isAvailable() && info.isConnected());
    }

    /**
     * Packs the result under the "RESPONSE" key that every handler here reads; a null handler
     * throws inside obtainMessage, which is caught and logged, so nothing is delivered and the
     * caller does not fail.
     */
    public static void sendResult(Handler mHandler, String Result) {
        try {
            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putString("RESPONSE", Result);
            msg.setData(b);
            mHandler.sendMessage(msg);
        } catch (NullPointerException npe) {
            Log.v("[Error]", "", npe);
        } catch (Exception ex) {
            Log.v("[Error]", "", ex);
        }
    }

    /**
     * Fires a GET in the background; "Pws_Policy" selects the branch in HttpGet_Res that stores
     * the normalised policy. Offline, nothing is sent and the handler receives nothing.
     */
    public static void getPassWordPolicy(Context cxt) {
        if (isInternetOn(cxt)) {
            performOnBackgroundThread(cxt, mHandlerPolicys, "Pws_Policy", CMAP_Application.SECURITY_POLICY, null, null, null, null);
        }
    }

    /**
     * Null entity, so openConnection issues a GET to LOG_OUT; offline it does nothing at all
     * rather than reporting "CONN_KO".
     */
    public static void LogOut(Context cxt) {
        if (isInternetOn(cxt)) {
            performOnBackgroundThread(cxt, mHandlerLogOut, "LogOut", CMAP_Application.LOG_OUT, null, null, null, null);
        }
    }
    
    public static void getNotifCount(Context cxt) {
        try {
        	// The catch below covers CMAP_Application.config being null before configuration has
        	// loaded, in which case the request is skipped silently.
        	if ((isInternetOn(cxt)) && (!CMAP_Application.config.isNotificationHidden())) {
                performOnBackgroundThread(cxt, mHandlerNotifications, "Notif_Count", CMAP_Application.PUSH_NOTIFS_COUNT, null, null, null, null);
            }
        } 
        catch (Exception e) {
			// config may be null
		}
    }
    
    /**
     * Stores the caller's dialog and scroll view only when the request really starts, so the
     * handler can close them afterwards; otherwise cancelGetDocumentsNotifsCounts closes them at
     * once.
     */
    public static void getDocumentsNotifsCounts(Context cxt, PullToRefreshScrollView scroll, LoadingDialog progress) {
    	boolean pInternetOn = isInternetOn(cxt);
        try {
    		// The side-menu flag is read from CMAP_Application.config; if config is null the
    		// exception path cancels without a toast.
    		if ((pInternetOn) && (CMAP_Application.config.isActivateSideMenu())) {
    			mContext = cxt;
    			mProgress = progress;
    			mScroll = scroll;
                performOnBackgroundThread(mContext, mHandlerDocumentsNotifications, "Docs_Notifs_Counts", CMAP_Application.DOCUMENTS_NOTIFS_COUNTS, null, null, null, null);
            }
	        else {
		        // The flag passed is true only when offline, so the no-connection toast appears
		        // for a missing network but not when the side menu is disabled.
		        cancelGetDocumentsNotifsCounts(cxt, scroll, progress, !pInternetOn);
	        }
        }
        catch (Exception ex) {
	        cancelGetDocumentsNotifsCounts(cxt, scroll, progress, false);
        }
    }
    
    /**
     * Closes the given views directly and leaves the static mProgress and mScroll untouched; its
     * last parameter, despite its name, is true when the no-connection toast is to be shown.
     */
    private static void cancelGetDocumentsNotifsCounts(Context cxt, PullToRefreshScrollView pScroll, LoadingDialog pProgress, boolean pInternetOn) {
	    if ((pProgress != null)&&(pProgress.isShowing())){
	        pProgress.dismiss();    		
	    }
	    if (pScroll != null) {
	    	pScroll.onRefreshComplete();
	    }
	    if (pInternetOn) {
    		show_Toast(cxt, getLabelByUserLanguageName(cxt, "L_No_Conn_Text"));	    	
	    }    					    	
    }

    /**
     * Copies every cookie in the HttpClient store into the WebView CookieManager so web pages
     * share the client's session, and returns them joined as "name=value;" pairs, for example
     * "sid=abc;lang=en;"; it returns "" when there are no cookies or when an error occurs.
     */
    public static String _SyncCookieManager(Context cxt) {
        String c = "";
        try {
            CookieSyncManager.createInstance(cxt);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            List<Cookie> cookies = getmHttpClient().getCookieStore().getCookies();
            if (!(cookies == null || cookies.isEmpty())) {
                for (Cookie cookie : cookies) {
                    String cookieString = cookie.getName() + "=" + cookie.getValue() + ";";
                    Log("[COOKIE]", cookie.getName(), Log.ERROR);
                    c += cookieString;
                    // Each cookie is registered under its own domain, not under the current
                    // environment URL.
                    cookieManager.setCookie(cookie.getDomain(), cookieString);
                }
                CookieSyncManager.getInstance().sync();
            }
        } catch (Exception e) {
            Log.e("Cookie", "Error", e);
        }
        return c;
    }

    /**
     * Copies cookies the other way, into the HttpClient store, taking them from the string c when
     * it is given and otherwise from the WebView cookies for CURRENT_ENVIRONMENT's URL; it returns
     * the pairs it added. If the cookie read fails, the exception is swallowed and the input c
     * comes back unchanged.
     */
    public static String _SyncHttpClientCookies(Context cxt, String c) {
        try {
            String[] parts = new String[]{""};
            String domain = CMAP_Application.CURRENT_ENVIRONMENT.getUrl();
            if (!IsNullOrEmpty(c)) {
                parts = c.split(";");
            } else {
                CookieSyncManager.createInstance(cxt);
                CookieManager cookieManager = CookieManager.getInstance();
                parts = cookieManager.getCookie(domain).split(";");
            }
            // Reset so that the returned string lists only the cookies actually added below.
            c = "";

            for (String cookie : parts) {
                // The limit of 2 keeps any further "=" inside the value: " sid=ab=c" gives name
                // "sid" and value "ab=c"; an entry without "=" gets an empty value.
                String cookie_arr[] = cookie.split("=", 2);
                // trim does not remove non-breaking spaces (U+00A0), so they are stripped
                // separately from both name and value.
                String name = cookie_arr[0].trim().replaceAll("[\\u00A0]", "");
                String value = "";
                if (cookie_arr.length > 1)
                    value = cookie_arr[1].trim().replaceAll("[\\u00A0]", "");

                Log("[COOKIE]", name, Log.ERROR);
                BasicClientCookie clientCookie = new BasicClientCookie(name, value);
                // Every cookie is scoped to the environment URL, whatever domain it came from.
                clientCookie.setDomain(domain);
                getmHttpClient().getCookieStore().addCookie(clientCookie);
                c += clientCookie.getName() + "=" + clientCookie.getValue() + ";";
            }
        } catch (Exception e) {
        }
        return c;
    }

    /**
     * Fetches the catalogue XML; on success CatalogItems_Parser receives the handler and reports
     * its own result, so only failure and session results are sent from here. Unlike HttpGet_Res,
     * an XML error sends the server's description text itself when it is non-empty.
     */
    private static void GetCatalogItems(String Url, Handler Handler, NavigationsUtilityClass web_tools) {
        try {
            URI URI_GET = new URI(Url);
            HttpGet httpget = new HttpGet(URI_GET);
            setHeaders(httpget);
            HttpResponse res_get = getmHttpClient().execute(httpget);
            int responseCode = res_get.getStatusLine().getStatusCode();
            InputStream is_get = res_get.getEntity().getContent();
            Log("[HTTP_RES, Code]", "CatalogItems" + " : " + responseCode, Log.ERROR);
            String get_res = InputStreamtoString(is_get);
            Log("[HTTP_GET]", ":" + get_res, Log.DEBUG);
            // The marker is checked before the status code, so a body containing it counts as an
            // expired session whatever the code.
            if (get_res.contains("cmd:authenticate")) {
                Log("[Session expired!]", "Redirect", Log.DEBUG);
                _ManageSession(Handler);
                sendResult(Handler, "SESSION");
            } else if (isXmlError(get_res)) {
                ServerError_Parser err_post = new ServerError_Parser(mContext, get_res);
                String error_st = err_post.getERROR_DESC();
                if (!error_st.equalsIgnoreCase("")) {
                    sendResult(Handler, error_st);
                } else {
                    sendResult(Handler, "CONN_KO");
                }
            } else {
                // A non-200 reply without an error block is reported as "CONN_KO".
                if (responseCode == HttpStatus.SC_OK) {
                    //Parse the XML response
                    new CatalogItems_Parser(mContext, web_tools, Handler).parseItems(get_res);
                } else {
                    sendResult(Handler, "CONN_KO");
                }
            }
        } catch (URISyntaxException | ClientProtocolException e) {
            sendResult(Handler, "CONN_KO");
        } catch (IOException e) {
            sendResult(Handler, "CONN_KO");
        } catch (Exception e) {
            sendResult(Handler, "CONN_KO");
        }
    }

    /**
     * Appends " 2%" to the splash text on the UI thread, so each call adds another suffix, for
     * example "Loading" becomes "Loading 2%". mContext has to be an Activity whose layout contains
     * R.id.splashtext.
     */
    private static void setLoadingText(final Context mContext) {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                TextView loading_text = (TextView) ((Activity) mContext).findViewById(R.id.splashtext);
                String txt = "" + loading_text.getText();
                loading_text.setText(txt + " 2%");
            }
        });

    }

    /**
     * Stores cxt in mContext, clears any messages still queued on the handler, then starts and
     * returns a thread; Module must not be null, because equalsIgnoreCase is called on it inside
     * the thread. Threads already running are not stopped and can still post to the same handler.
     */
    public static Thread performOnBackgroundThread(Context cxt, final Handler mHandler, final String Module, final String Url, final HttpEntity entity, final String contentType, final String FocusPostName, final String FocusPostValue) {
        mContext = cxt;
        // Removing queued messages keeps a result from an earlier request that has not been
        // dispatched yet from reaching the new caller.
        mHandler.removeCallbacksAndMessages(null); //Remove All Callbacks
        final Thread t = new Thread() {
            public void run() {
                if (Module.equalsIgnoreCase("CatalogItems")) {
                    if (isInternetOn(mContext)) {
                        setLoadingText(mContext);
                        NavigationsUtilityClass mWT = new NavigationsUtilityClass(mContext);
                        if (Url != null) {
                            /** Fetch the password policy */
                            getPassWordPolicy(mContext);
                            GetCatalogItems(Url, mHandler, mWT);
                        } else {
                            // A null Url means offline mode: items come from the local store
                            // instead of the server.
                            Items_Helper item_dal = new Items_Helper(mContext);
                            ArrayList<Item> mOffLineList = item_dal.getOffLineItems(null);
                            // With no cached items, completion is reported right away; otherwise
                            // LoadCacheItems receives the same completion string to report once it
                            // has loaded.
                            if (mOffLineList == null) {
                                sendResult(mHandler, "Download_OK");
                            } else
                                mWT.LoadCacheItems(mHandler, mOffLineList, "Download_OK");
                        }
                    } else {
                        sendResult(mHandler, "CONN_KO");
                    }
                } else {
                    openConnection(mHandler, Module, Url, entity, contentType, FocusPostName, FocusPostValue);
                }
            }
        };
        t.start();
        return t;
    }

    /**
     * Overload for a command carrying an e-mail: downloads its attachment URLs on a new thread via
     * _GetEmail_Attachment, or reports "CONN_KO" when offline.
     */
    public static Thread performOnBackgroundThread(final Context context, final Command cmd, final Handler mHandler) {
        mContext = context;
        mHandler.removeCallbacksAndMessages(null); //Remove All Callbacks
        final Thread t = new Thread() {
            @SuppressWarnings("static-access")
            public void run() {
                if (RemoteUtilityClass.isInternetOn(mContext))
                    RemoteUtilityClass._GetEmail_Attachment(cmd, mHandler);
                else
                    sendResult(mHandler, "CONN_KO");
            }
        };
        t.start();
        return t;
    }

    /**
     * Runs synchronously on the calling thread and is meant to be called from a background thread;
     * with a null handler nothing is sent. A non-null entity selects POST, otherwise GET, and the
     * returned string is forwarded. The connectivity check reads mContext, so it has to be set
     * first.
     */
    @SuppressWarnings("static-access")
    public static void openConnection(Handler Handler, String Module, String Url, HttpEntity entity, String contentType, String FocusPostName, String FocusPostValue) {
        if (null != Handler) {
            if (isInternetOn(mContext)) {
                if (null != entity)
                    sendResult(Handler, HttpPost_Res(Handler, Module, Url, entity, contentType, FocusPostName, FocusPostValue));
                else {
                    sendResult(Handler, HttpGet_Res(Handler, Url, Module));
                }
            } else
                sendResult(Handler, "CONN_KO");
        }
    }

    /**
     * Returns a status string that starts as "CONN_KO" and is replaced by the first matching case:
     * session marker gives "SESSION", an XML error block gives "Server-Error", and a 200 reply is
     * parsed by the branch for Module. An unknown module on 200 keeps "CONN_KO". Some branches
     * chain synchronous requests, for example Settings, then Languages, then possibly Language.
     */
    public static String HttpGet_Res(Handler mHandler, String Url, String Module) {
        String s = "CONN_KO";
        try {
            Log("[URI_GET]", "" + Url, Log.DEBUG);
            HttpGet httpget = new HttpGet(new URI(Url));
            setHeaders(httpget);

            HttpResponse res_get = getmHttpClient().execute(httpget);
            int responseCode = res_get.getStatusLine().getStatusCode();
            InputStream is_get = res_get.getEntity().getContent();
            Log("[HTTP_RES, Code]", "" + Module + " : " + responseCode, Log.ERROR);
            String get_res = InputStreamtoString(is_get);
            Log("[HTTP_GET]", ":" + get_res, Log.INFO);
            // The expiry check comes before the status code and the error check, so it wins even
            // for a 200 reply.
            if (get_res.contains("cmd:authenticate")) {
                Log("[Session expired!]", "Redirect", Log.ERROR);
                _ManageSession(mHandler);
                s = "SESSION";
            } else if (isXmlError(get_res)) {
                ServerError_Parser err_post = new ServerError_Parser(mContext, get_res);
                String error_st = err_post.getERROR_DESC();
                // GET callers receive the fixed "Server-Error", not the server's description as
                // HttpPost_Res returns.
                if (!error_st.equalsIgnoreCase(""))
                    s = "Server-Error";
                else
                    s = "CONN_KO";
            } else {
                if (responseCode == HttpStatus.SC_OK) {
                    if (Module.equalsIgnoreCase("Countries")) {
                        Log("[App Country List]", "loading...", Log.DEBUG);
                        new Licenses_Parser(get_res, mContext);
                        Log("[App Country List]", "finish", Log.DEBUG);
                        s = "XML_OK";
                    } else if (Module.equalsIgnoreCase("Config")) {
                        // The session cookies are copied into the WebView before the configuration
                        // is parsed.
                        _SyncCookieManager(mContext);
                        Log("[App Config]", "loading...", Log.DEBUG);
                        s = new Configuration_Parser().run(get_res, mContext);
                        Log("[App Config]", "finish", Log.DEBUG);
                        // The parser returns "LabelList" when messages have to be downloaded; the
                        // outcome of that request then becomes this call's result.
                        if (s.equals("LabelList")) {
                            s = getMessagesRequest(mHandler);
                        }
                    } else if (Module.equalsIgnoreCase("Language")) {
                        Log("[Language]", "loading...", Log.DEBUG);
                        new Messages_Parser(get_res, mContext);
                        Log("[Language]", "finish", Log.DEBUG);
                        s = "XML_OK";
                    } else if (Module.equalsIgnoreCase("Languages")) {
                        Log("[Language List]", "loading...", Log.DEBUG);
                        new Languages_Parser(get_res, mContext);
                        Log("[Language List]", "finish", Log.DEBUG);
                        Preferences prefs = new Preferences(mContext);
                        // Messages are downloaded again only after an upgrade or if they were
                        // never loaded; that request's result is ignored and "AUTH_OK" is returned
                        // either way.
                        if (CMAP_Application.AppisUpgrade || (!prefs.isLN_Loaded())) {
                            getMessagesRequest(mHandler);
                        }
                        s = "AUTH_OK";
                    } else if (Module.equalsIgnoreCase("Settings")) {
                        Log("[XML Preferences]", "looding...", Log.DEBUG);
                        new Preferences_Parser(get_res, mContext);
                        Log("[XML Preferences]", "finish", Log.DEBUG);
                        // After settings are parsed the language list follows, so a Settings GET
                        // ends with whatever the Languages branch returns.
                        s = HttpGet_Res(mHandler, CMAP_Application.LN_PARAM_URL, "Languages");
                    } else if (Module.equalsIgnoreCase("LogOut")) {
                        Log("[Log Out]", "OK", Log.DEBUG);
                        s = "LogOut_OK";
                    } else if (Module.equalsIgnoreCase("AllGeoData")) {
                        Log("[GeoLocations]", "OK", Log.DEBUG);
                        s = new LocationPoints_Parser().parseAllGeoData(mContext, get_res);
                    } else if (Module.equalsIgnoreCase("GeoLocations")) {
                        Log("[GeoLocations]", "OK", Log.DEBUG);
                        s = new LocationPoints_Parser().parsePlaces(mContext, get_res);
                    } else if (Module.equalsIgnoreCase("Notif_Count")) {
                        new PushCount_Parser(mContext, get_res);
                        s = "Notif_Count_OK";
                    } else if (Module.equalsIgnoreCase("Docs_Notifs_Counts")) {
                    	// An empty body skips the parser but still reports "Notif_Count_OK", the
                    	// same string the Notif_Count branch returns.
                    	if (!IsNullOrEmpty(get_res)) {
                    		new DocumentNotifications_Parser(mContext, get_res);
                    	}
                        s = "Notif_Count_OK";
                    }
                    else if (Module.equalsIgnoreCase("Pws_Policy")) {
                        // An empty body keeps the previously stored policy; otherwise the
                        // normalised text is placed in the static field and then persisted through
                        // Preferences.
                        if (!get_res.equals("")) {
                            CMAP_Application.PASSWORD_SECURITY_POLICY = normalizeString(get_res);
                            Preferences prefs = new Preferences(mContext);
                            prefs.setPassWordSecurityPolicy();
                        }
                        s = "PWS_Policy_OK";
                    }
                } else {
                    s = "CONN_KO";
                }
            }
        } catch (URISyntaxException e) {
            Log.e("[HTTP GET]", "URISyntaxException", e);
            s = "CONN_KO";
        } catch (ClientProtocolException e) {
            Log.e("[HTTP GET]", "ClientProtocolException", e);
            s = "CONN_KO";
        } catch (IOException e) {
            Log.e("[HTTP GET]", "IOException", e);
            s = "CONN_KO";
        } catch (Exception e) {
            Log.e("[HTTP GET]", "Exception", e);
            s = "CONN_KO";
        }
        return s;
    }

    /**
     * Rewrites the shared APPLI_LAUNGUAGE_URL in place: any existing query is cut off before
     * "?Language=" plus the current ID is appended, so repeated calls do not pile up parameters.
     * For example ".../msg?Language=2" with ID 5 becomes ".../msg?Language=5". With an empty ID
     * the bare URL is used; if any step throws, "CONN_KO" is returned.
     */
    private static String getMessagesRequest(Handler mHandler) {
        String s = "CONN_KO";
        try {
            int query_index = CMAP_Application.APPLI_LAUNGUAGE_URL.indexOf("?");
            if (query_index > -1)
                CMAP_Application.APPLI_LAUNGUAGE_URL = CMAP_Application.APPLI_LAUNGUAGE_URL.substring(0, query_index);
            Preferences prefs = new Preferences(mContext);
            prefs.getLanguage();
            String LAN_ID = CMAP_Application.LN.getID();
            if ((LAN_ID != null) && (!LAN_ID.equals("")))
                CMAP_Application.APPLI_LAUNGUAGE_URL += "?Language=" + LAN_ID;
            Log("[Messages Url]", "" + CMAP_Application.APPLI_LAUNGUAGE_URL, Log.VERBOSE);
            s = HttpGet_Res(mHandler, CMAP_Application.APPLI_LAUNGUAGE_URL, "Language");
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Returns the status string directly. Session detection also matches "cmd:login", and while
     * OnLoadCacheDocuments is set, session and error replies are reduced to "CONN_KO" without any
     * login flow. A server error returns its own description text. On 200 the Module name selects
     * the result, and any unlisted module gives "CONN_KO".
     */
    public static String HttpPost_Res(Handler mHandler, String Module, String Url, HttpEntity entity, String contentType, String FocusPostName, String FocusPostValue) {
        try {

            Log("[URI_POST]", "" + Url, Log.VERBOSE);
            HttpPost httppost = new HttpPost(new URI(Url));
            setHeaders(httppost);
            // The explicit header is added only when contentType is given; otherwise the client
            // falls back to the entity's own content type.
            if (!IsNullOrEmpty(contentType))
                httppost.addHeader("Content-Type", contentType);
            NavigationsUtilityClass.LogPostRequestEntity(entity);
            httppost.setEntity(entity);
            HttpResponse res_post = getmHttpClient().execute(httppost);
            int responseCode = res_post.getStatusLine().getStatusCode();
            InputStream is_post = res_post.getEntity().getContent();
            String post_res = InputStreamtoString(is_post);
            Log("[HTTP_POST]", ":" + post_res, Log.INFO);
            if (post_res.contains("cmd:authenticate") || post_res.contains("cmd:login")) {
                Log("[Session expired!]", "Redirect", Log.ERROR);
                if (!CMAP_Application.OnLoadCacheDocuments) {
                    // An expired session during push-token upload gives up quietly, while a
                    // Connection post restarts authentication and returns "LOGIN-WEB" instead of
                    // going through _ManageSession.
                    if (Module.equalsIgnoreCase("PushToken")) {
                        return "CONN_KO";
                    } else if (Module.equalsIgnoreCase("Connection")) {
                        UtilityClass.Authenticate(mContext, false);
                        return "LOGIN-WEB";
                    }
                    _ManageSession(mHandler);
                    return "SESSION";
                } else
                    return "CONN_KO";

            } else if (isXmlError(post_res)) {
                if (!CMAP_Application.OnLoadCacheDocuments) {
                    ServerError_Parser err_post = new ServerError_Parser(mContext, post_res);
                    String error_DESC = err_post.getERROR_DESC();
                    if (!error_DESC.equalsIgnoreCase(""))
                        return error_DESC;
                    else
                        return "CONN_KO";
                } else
                    return "CONN_KO";

            } else {
                if (responseCode == HttpStatus.SC_OK) {
                    // ChangePass needs "OK" somewhere in the body; a 200 ChangePass reply without
                    // it matches no later branch and ends as "CONN_KO".
                    if (post_res.contains("OK") && Module.equalsIgnoreCase("ChangePass")) {
                        return "OK";
                    } else if (Module.equalsIgnoreCase("Cmd:Media")
                            || Module.equalsIgnoreCase("Cmd:PostData")
                            || Module.equalsIgnoreCase("Cmd:QR_Scanner")) {
                        return "Post_OK";
                    } else if (Module.equalsIgnoreCase("PushToken")) {
                        return "GCM_OK";
                    } else if (Module.equalsIgnoreCase("Push_Notifs")) {
                        return "PUSH_OK";
                    } else if (Module.equalsIgnoreCase("Report")) {
                        // An empty criterion list marks the end of the report; any other body is
                        // parsed into the next criterion unless documents are being cached.
                        if (post_res.trim().equals("<CriterionList/>"))
                            return "END_REPORT";
                        else {
                            if (!CMAP_Application.OnLoadCacheDocuments)
                                return new SQLVCriterion_Parser().getCriterion(post_res);
                            else
                                return "DO-NOT-LOAD";
                        }
                    } else if (Module.equalsIgnoreCase("Connection")) {
                        // On login the account XML is parsed, and settings are downloaded only if
                        // _ShouldRefreshUserSettings asks for it: a private user fetches Settings,
                        // which chains to Languages, while a public user fetches only Languages.
                        CMAP_Application.authenticationSuccess = true;
                        Log("[XML USER Settings]", "looding...", Log.INFO);
                        new Account_Parser(post_res, mContext);
                        Log("[XML USER Settings]", "finish", Log.INFO);

                        if (_ShouldRefreshUserSettings()) {
                            if (!IsUserPublic()) {
                                return HttpGet_Res(mHandler, CMAP_Application.PARAM_URL, "Settings");
                            } else {
                                return HttpGet_Res(mHandler, CMAP_Application.LN_PARAM_URL, "Languages");
                            }
                        } else
                            return "AUTH_OK";
                    } else if (Module.equalsIgnoreCase("Settings")) {
                        // A Settings post can carry a language change, which _CheckUpdateLN
                        // applies and may follow with a message download.
                        return _CheckUpdateLN(mHandler, FocusPostName, FocusPostValue);
                    } else
                        return "CONN_KO";
                } else
                    return "CONN_KO";
            }
        } catch (URISyntaxException | ClientProtocolException e) {
            return "CONN_KO";
        } catch (IOException e) {
            return "CONN_KO";
        } catch (Exception e) {
            return "CONN_KO";
        }
    }

    /**
     * Returns true when a refresh is forced by Refresh_xml_catalogItem, when mContext is null,
     * when a private user has no stored settings, or when the stored language list is null or
     * empty; otherwise it returns false and login finishes with "AUTH_OK".
     */
    private static boolean _ShouldRefreshUserSettings() {
        if (CMAP_Application.Refresh_xml_catalogItem)
            return true;
        else if (mContext != null) {
            Preferences prefs = new Preferences(mContext);
            if (!IsUserPublic()) {
                prefs.getSettingList();
                if (CMAP_Application.settings == null) {
                    return true;
                }
            }
            prefs.getLanguageList();
            if ((CMAP_Application.languages == null) || (CMAP_Application.languages.size() <= 0)) {
                return true;
            }
            return false;
        } else
            return true;
    }

    /**
     * Acts only when the posted field is "DataLanguage" with a non-empty value: it updates the
     * language and, if that language's messages are not yet loaded, downloads them and returns
     * that result; every other case returns "XML_OK".
     */
    private static String _CheckUpdateLN(Handler mHandler, String FocusPostName, String FocusPostValue) {
        String s = "XML_OK";
        if (!IsNullOrEmpty(FocusPostName) && !IsNullOrEmpty(FocusPostValue)) {
            if (FocusPostName.equals("DataLanguage")) {
                Preferences prefs = new Preferences(mContext);
                Languages_Parser._UpdateLN(mContext, prefs, FocusPostValue);
                if (!prefs.isLN_Loaded()) {
                    s = getMessagesRequest(mHandler);
                }
            }
        }
        return s;
    }

    /**
     * A plain text test with no XML parsing: all four opening tags have to appear somewhere, in
     * any order. "<Error><Code>1</Code><Source>s</Source><Description>d</Description></Error>" is
     * true; the same text without "<Source>" is false.
     */
    public static boolean isXmlError(String res) {
        boolean value = false;
        if (res.contains("<Error>") && res.contains("<Code>") && res.contains("<Source>") && (res.contains("<Description>"))) {
            value = true;
        }
        return value;
    }

    /**
     * Downloads each attachment URL listed in the command's e-mail, whose map values are the file
     * names to save under, into cmd's post-file list, which is reset first so each run starts
     * empty. A failure on one file is logged and the loop goes on. A session expiry sends
     * "SESSION" but does not stop the loop; it only suppresses the final "Download_OK".
     */
    protected static void _GetEmail_Attachment(Command cmd, Handler mHandler) {
        boolean session = false;
        InputStream is_get;
        int responseCode;
        cmd.setPost_Files(new ArrayList<MultipartFileEntity>());
        for (String url : cmd.getmEmail().getmFileList().keySet()) {
            try {
                HttpGet get = new HttpGet(NavigationsUtilityClass._Url_Abs(mContext, url));
                setHeaders(get);
                HttpResponse res = getmHttpClient().execute(get);
                responseCode = res.getStatusLine().getStatusCode();
                if (res != null) {
                    is_get = res.getEntity().getContent();
                    // The wrapper's getCopy supplies the body either to storeData or to the
                    // session-marker check below.
                    CopyInputStream cis_get = new CopyInputStream(is_get);

                    String saveName;
                    if (responseCode == HttpStatus.SC_OK) {
                        saveName = cmd.getmEmail().getmFileList().get(url);
                        // An empty name in the map means the name comes from the URL's resource
                        // name plus the extension mapped from the reply's content type, with
                        // "text/html" used when that header is missing.
                        if (saveName.equals("")) {
                            saveName = getResourceName(url);
                            String extension;
                            String type = "text/html";
                            try {
                                type = res.getEntity().getContentType().getValue();
                            } catch (Exception e) {
                            }
                            extension = NavigationsUtilityClass.mExtensionList.get(type);
                            saveName += extension;
                        }
                        Log("[Email File]", url + " -- " + saveName, Log.VERBOSE);

                        storeData(cmd, cis_get.getCopy(), saveName);
                    } else if ((responseCode == HttpStatus.SC_MOVED_PERMANENTLY) || (responseCode == HttpStatus.SC_MOVED_TEMPORARILY)) {
                        if (InputStreamtoString(cis_get.getCopy()).contains("cmd:authenticate")) {
                            Log("[Session expired!]", "Redirect", Log.ERROR);
                            _ManageSession(mHandler);
                            session = true;
                            sendResult(mHandler, "SESSION");
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("[FILE DOWNLOAD]", "error", e);
            }
        }
        if (!session)
            sendResult(mHandler, "Download_OK");
    }

    /**
     * Writes the stream into the app's files directory under save_name, replacing any file with
     * that name, then records a file Uri for it in cmd's post files for later multipart upload.
     * Returns "Download_OK" or, on any failure, "CONN_KO"; _GetEmail_Attachment does not check the
     * result.
     */
    @SuppressWarnings("deprecation")
    public static String storeData(Command cmd, InputStream in_get, String save_name) {
        String s = "CONN_KO";
        try {
            Log("[Email File]", " " + save_name, Log.VERBOSE);
            FileOutputStream fos = mContext.openFileOutput(save_name, Context.MODE_WORLD_READABLE);
            if (null != fos) {
                fos.write(UtilityClass.readBytesAndClose(in_get));
                fos.close();
            }
            cmd.getPost_Files().add(new MultipartFileEntity(save_name, Uri.fromFile(new File(mContext.getFilesDir(), save_name))));
            s = "Download_OK";
        } catch (Exception e) {
            Log.e("[FILE DOWNLOAD]", "Error", e);
            s = "CONN_KO";
        }
        return s;
    }

    /**
     * Downloads only when fileExist reports the file as absent (""); a file already present
     * returns "Download_OK" without a request. A 200 reply returns UtilityClass.SaveFile's result,
     * and a redirect containing the session marker returns "SESSION". Every other outcome, errors
     * included, also returns "Download_OK".
     */
    public static String SaveFile(Context mContext, Handler handler, String Url, String saveName, String saveMode) {
        InputStream is_get;
        int responseCode;
        String get_res;
        try {
            Log("[Save Name]", "" + saveName, Log.INFO);
            String tmp_File = fileExist(mContext, saveName);
            if (tmp_File.equals("")) { //file not exist
                Log("[FILE DOWNLOAD]", "downloading...", Log.INFO);
                Log("[URL Dowload]", "" + Url, Log.INFO);
                HttpGet get = new HttpGet(Url);
                setHeaders(get);
                HttpResponse res_get = getmHttpClient().execute(get);
                is_get = res_get.getEntity().getContent();
                CopyInputStream cis_get = new CopyInputStream(is_get);
                responseCode = res_get.getStatusLine().getStatusCode();
                if (responseCode == HttpStatus.SC_OK) {
                    return UtilityClass.SaveFile(mContext, res_get, cis_get.getCopy(), saveName, saveMode);
                } else if ((responseCode == HttpStatus.SC_MOVED_PERMANENTLY) || (responseCode == HttpStatus.SC_MOVED_TEMPORARILY)) {
                    get_res = InputStreamtoString(cis_get.getCopy());
                    if (get_res.contains("cmd:authenticate")) {
                        Log("[Session expired!]", "Redirect", Log.ERROR);
                        _ManageSession(handler);
                        return "SESSION";
                    } else
                        return "Download_OK";
                } else {
                    return "Download_OK";
                }
            }
        } catch (Exception e) {
            Log.e("[FILE DOWNLOAD]", "" + e.getMessage());
            return "Download_OK";
        }
        return "Download_OK";
    }

    /**
     * Returns the whole response for a 200 reply and follows 301/302 redirects recursively, except
     * when the Location is empty or contains "cmd:". Other codes, a redirect without a Location
     * header and any exception all return null.
     */
    public static HttpResponse getWebFileStream(String url) {
        try {
            HttpGet get = new HttpGet(url);
            setHeaders(get);
            HttpResponse response = getmHttpClient().execute(get);
            int responseCode = response.getStatusLine().getStatusCode();
            if (responseCode == HttpStatus.SC_OK) {
                return response;
            } else if ((responseCode == HttpStatus.SC_MOVED_PERMANENTLY) || (responseCode == HttpStatus.SC_MOVED_TEMPORARILY)) {
                Header redirect = response.getLastHeader("Location");
                if (!redirect.getValue().equals("") && !redirect.getValue().contains("cmd:")) {
                    Log("[Web Cache]", " " + redirect.getValue(), Log.ERROR);
                    return getWebFileStream(redirect.getValue());
                }
            }
        } catch (MalformedURLException ex) {
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Returns data followed by the response body. On a redirect whose target is absolute or has no
     * "cmd:", the target is fetched recursively with the prefix target + "_CMAP-BASE-URL_", and
     * that result replaces the current text. A relative command redirect instead gets
     * "CMAP-CMD-REDIRECT:" prepended. Any exception returns whatever text has been built so far.
     */
    public static String getHTML(Context mContext, String Url, String data) {
        String html = data;
        InputStream is_get;
        String html_redirect;
        try {
            HttpGet httpget = new HttpGet(new URI(NavigationsUtilityClass._Url_Abs(mContext, Url)));
            setHeaders(httpget);
            HttpResponse res_get = getmHttpClient().execute(httpget);
            int responseCode = res_get.getStatusLine().getStatusCode();
            is_get = res_get.getEntity().getContent();
            Log("[HTTP_RES, Code]", " " + responseCode, Log.ERROR);
            html += InputStreamtoString(is_get);
            Log("[HTML_GET]", ":" + html, Log.DEBUG);
            if ((responseCode == HttpStatus.SC_MOVED_PERMANENTLY) || (responseCode == HttpStatus.SC_MOVED_TEMPORARILY)) {
                Header redirect = res_get.getLastHeader("Location");
                if (redirect != null) {
                    String redirect_path = redirect.getValue();
                    if ((!redirect_path.equals(""))) {
                        Log("[Web Content]", "Redirect" + redirect_path, Log.DEBUG);
                        // Example: fetching "/a" that redirects to "/b", whose body is "<p>",
                        // returns "/b_CMAP-BASE-URL_<p>"; a Location of "cmd:x" returns
                        // "CMAP-CMD-REDIRECT:" plus data and the redirect body.
                        if (redirect_path.startsWith("http") || (!redirect_path.contains("cmd:"))) {
                            html_redirect = redirect_path + "_CMAP-BASE-URL_";
                            html = getHTML(mContext, redirect_path, html_redirect);
                        } else {
                            html = "CMAP-CMD-REDIRECT:" + html;
                        }
                    }
                }
            }
        } catch (URISyntaxException e) {
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        }
        return html;
    }

    /**
     * Decodes the image fetched by getFileStream; any caught I/O error or OutOfMemoryError leaves
     * the result null, so callers have to handle a missing bitmap.
     */
    public static Bitmap loadBitmap(String url) {
        Bitmap bMap = null;
        try {
            BufferedInputStream bis = new BufferedInputStream(getFileStream(url));
            bMap = BitmapFactory.decodeStream(bis);
            bis.close();
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } catch (OutOfMemoryError e) {
        }
        return bMap;
    }

    /**
     * Like getWebFileStream but returns only the body stream and follows every non-empty redirect,
     * including "cmd:" targets; the caller owns the returned stream and has to close it. Null on
     * other codes or errors.
     */
    public static InputStream getFileStream(String url) {
        try {
            HttpGet get = new HttpGet(url);
            setHeaders(get);
            HttpResponse res = getmHttpClient().execute(get);
            int responseCode = res.getStatusLine().getStatusCode();
            if (responseCode == HttpStatus.SC_OK) {
                return res.getEntity().getContent();
            } else if ((responseCode == HttpStatus.SC_MOVED_PERMANENTLY) || (responseCode == HttpStatus.SC_MOVED_TEMPORARILY)) {
                Header redirect = res.getLastHeader("Location");
                if (!redirect.getValue().equals("")) {
                    Log("[Marker]", " " + redirect.getValue(), Log.ERROR);
                    return getFileStream(redirect.getValue());
                }
            }

        } catch (MalformedURLException ex) {
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Builds the headers for every request: the user agent gets " bws_apmobility" appended only if
     * it does not already contain that text, so "X" becomes "X bws_apmobility" while an agent
     * already containing it stays as it is. The private web cookie is added only when isWebCookies
     * reports true.
     */
    public static HashMap<String, String> getRequestHeaders() {
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("Connection", "Keep-Alive");
        m.put("User-Agent", CMAP_Application.USER_AGENT + (CMAP_Application.USER_AGENT.contains("bws_apmobility") ? "" : " bws_apmobility"));
        m.put("CMAP.UserAgent", "bws_apmobility");

        if (LoginUtilityClass.isWebCookies()) {
            m.put("Cookie", CMAP_Application.PrivateSessionWebCookie);
        }
        return m;
    }

    /**
     * Uses addHeader rather than setHeader, so applying it twice to the same message duplicates
     * each header.
     */
    private static void setHeaders(HttpMessage method) {
        HashMap<String,String> headers = getRequestHeaders();
        if (null != headers) {
            Iterator<String> it = headers.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                method.addHeader(key, headers.get(key));
            }
        }
    }

    /**
     * Downloads the icon when forced or when the file is missing; the existence check uses
     * mContext's files directory while saveFile receives the context argument. Failures are
     * ignored and leave any earlier icon in place.
     */
    public static void SaveIcon(Context context, String url, String save_name, boolean force) {
        try {
            String fileDir = mContext.getFilesDir().getPath();
            File file = new File(fileDir, save_name);
            if (force || (!file.exists())) {
                InputStream is = getFileStream(url);
                if (null != is) {
                    saveFile(context, save_name, is);
                }
            } else {
                Log("[Icon:Saved]", " " + file.getPath(), Log.DEBUG);
            }
        } catch (Exception e) {
        }
    }

    /**
     * sessionMutexFlag lets only the first expiry through: it is cleared, the handler is stored
     * and StartManager is started with session_expired set to true. Further expiries while it is
     * cleared only set shouldRefreshFlipViewAfterSession; nothing in this class sets the flag back
     * to true.
     */
    @SuppressWarnings("deprecation")
    public static void _ManageSession(Handler handler) {
        if (CMAP_Application.sessionMutexFlag) {
            CMAP_Application.sessionMutexFlag = false;
            CMAP_Application.sessionHandler = handler;
            Intent intent = new Intent(mContext, StartManager.class);
            Bundle extras = new Bundle();
            extras.putBoolean("session_expired", true);
            intent.putExtras(extras);
            UtilityClass.StartActivity(mContext, intent);
        } else {
            CMAP_Application.shouldRefreshFlipViewAfterSession = true;
        }
    }

    public static void _SaveSession(Context cxt) {
        // Stores the context as the session fragment in CMAP_Application.
        CMAP_Application.sessionFragment = cxt;
    }

    public static void _ClearSession() {
        // Clears both stored session references in CMAP_Application.
        CMAP_Application.sessionIntent = null;
        CMAP_Application.sessionFragment = null;
    }

    public static void _ClearSessionCookies() {
        // Also clears PrivateSessionWebCookie, the value getRequestHeaders puts in the Cookie
        // header when web cookies are enabled.
        CMAP_Application.SetSessionId = false;
        CMAP_Application.PrivateSessionWebCookie = null;
        CMAP_Application.PrivateSessionWebExtras = null;
    }

    // Register App With Google Cloud Messaging
    public static void registerForGCM(Context context) {

        Log.e("[App Context]", "" + context.getClass().getName());
        // The context is stored before registering, and the app is marked as registered on the
        // server straight after the request, without waiting for a registration ID to arrive.
        CMAP_Application.Notification_Context = context;
        GCMRegistrar.register(context, CMAP_Application.Project_ID);
        GCMRegistrar.setRegisteredOnServer(context, true);
    }

    // Unregister App from Google Cloud Messaging
    public static void unregisterFromGCM(Context context) {
        Log.e("[App Context]", "" + context.getClass().getName());
        CMAP_Application.Notification_Context = context;
        // Unregisters and then clears the registered-on-server flag, which addUserPushToken and
        // registergcm check.
        GCMRegistrar.unregister(context);
        // set this flag to false
        GCMRegistrar.setRegisteredOnServer(context, false);
    }

    /**
     * A public user is unregistered if still registered; a private user requests a push token
     * unless the admin config hides notifications, and a missing config counts as not hidden.
     */
    public static void registergcm(Context context) {
        if (LoginUtilityClass.IsUserPublic()) {
            if (GCMRegistrar.isRegisteredOnServer(context)) {
                unregisterFromGCM(context);
            }
        } else {
            boolean isNotificationHidden = false;
            try {
                isNotificationHidden = new Preferences(context).getAdminConfig().isNotificationHidden();
            }
            catch (Exception e) {
            	// admin config may be missing
            }
            if (!isNotificationHidden) {
                LoginUtilityClass tools = new LoginUtilityClass(context);
                tools.GetPushToken();
            }
        }
    }

    public static void sendPushToken(Context context) {
        LoginUtilityClass tools = new LoginUtilityClass(context);
        tools.sendPushToken();
    }

    /**
     * Adds the command's query-string parameters and then the form token as text parts;
     * getAdminConfig runs before config is read. An exception stops the loop, leaving the parts
     * added so far.
     */
    private static void setStringMultiPart(Context cxt, MultipartEntity multipartEntity, Command cmd) {
        try {
            Preferences prefs = new Preferences(cxt);
            prefs.getAdminConfig();
            List<NameValuePair> params = WebCommands_Parser._QueryToNameValuePair(cmd.getQueryString());

            for (NameValuePair param : params) {
                multipartEntity.addPart(param.getName(), new StringBody(param.getValue()));
            }
            multipartEntity.addPart(CMAP_Application.config.getFormTokenName(), new StringBody(CMAP_Application.config.getFormTokenValue()));
        } catch (Exception e) {
        }
    }

    /**
     * Appends the extra values to the caller's own list, which is changed in place, and encodes it
     * as UTF-8 form data; null is returned only if UTF-8 encoding is reported unsupported.
     */
    public static HttpEntity FormEntity(String Module, ArrayList<NameValuePair> Form) {
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(addExtraFormValues(Module, Form), HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
        }
        return entity;
    }

    /**
     * Example: a private user's "Connection" form gains userLanguage, mobilitypushtoken and the
     * form token in that order; "PushToken" gains only userLanguage and the token; every other
     * module gains only the token. Errors are logged and the list is returned as far as it got.
     */
    private static ArrayList<NameValuePair> addExtraFormValues(String Module, ArrayList<NameValuePair> Form) {
        try {
            Preferences prefs = new Preferences(mContext);
            prefs.getAdminConfig();
            prefs.getLanguage();

            if (Module.equalsIgnoreCase("Connection") || Module.equalsIgnoreCase("PushToken")) {
                addUserLanguage(Form);
                if (!IsUserPublic()) {
                    if (Module.equalsIgnoreCase("Connection"))
                        addUserPushToken(Form);
                }
            }
            //add the wm token values to the form!
            addFormTokens(Form);
        } catch (ExceptionInInitializerError e) {
            Log.e("[Private POST Form]", "Error", e);
        } catch (Exception e) {
            Log.e("[Private POST Form]", "Error", e);
        }
        return Form;
    }

    private static void addUserPushToken(ArrayList<NameValuePair> parameters) {
        //Add Personal User Push Token
        try {
            // The push token is sent only when registration is marked as done on the server and
            // REGISTRATION_ID is non-empty.
            if (GCMRegistrar.isRegisteredOnServer(mContext)) {
                if ((CMAP_Application.REGISTRATION_ID != null) && (!CMAP_Application.REGISTRATION_ID.equals("")))
                    parameters.add(new BasicNameValuePair("mobilitypushtoken", CMAP_Application.REGISTRATION_ID));
            }
        } catch (Exception e) {
        }
    }

    private static void addFormTokens(ArrayList<NameValuePair> parameters) {
        //Add WM FORM TOKEN
        try {
            // When config is null the exception is swallowed and the form goes out without a
            // token.
            String _token_name = CMAP_Application.config.getFormTokenName();
            String _token_value = CMAP_Application.config.getFormTokenValue();
            parameters.add(new BasicNameValuePair(_token_name, _token_value));
        } catch (Exception e) {
        }
    }

    private static void addUserLanguage(ArrayList<NameValuePair> parameters) {
        //Add Languange
        try {
            // No userLanguage field is added when LN has no CCO_ID or LN itself is null.
            String CCO_ID = CMAP_Application.LN.getCCO_ID();
            if (!IsNullOrEmpty(CCO_ID))
                parameters.add(new BasicNameValuePair("userLanguage", CCO_ID));
        } catch (Exception e) {
        }
    }

    /**
     * A null or empty string gives a null entity, which makes openConnection send a GET instead of
     * a POST; otherwise the text uses StringEntity's default ISO-8859-1 charset.
     */
    public static HttpEntity StringEntity(String s) {
        try {
            if (!IsNullOrEmpty(s)) {
                return new StringEntity(s);
            }
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    /**
     * Adds the text parts first, then one part per file in cmd's post files, such as the file Uris
     * that storeData records; null entries are skipped. The streams are opened here through the
     * ContentResolver. After an error, the entity is returned with the parts added so far.
     */
    public static MultipartEntity setPostMultipartEntity(Context mContext, Command cmd) {
        MultipartEntity multipartEntity = new MultipartEntity();
        try {
            //set common strings wm tokens, query parameters ....
            setStringMultiPart(mContext, multipartEntity, cmd);
            //set uploading files to post
            for (MultipartFileEntity file : cmd.getPost_Files()) { //mulitple files
                if (file != null) {
                    //Files Post Param
                    Log("[File Multipart]", " " + file.post_param, Log.ERROR);
                    // The part name comes from post_param and the uploaded file name from Name;
                    // the stream is read later, when the entity is written.
                    multipartEntity.addPart(file.post_param, new InputStreamBody(mContext.getContentResolver().openInputStream(file.uri), file.Name));
                }
            }
            return multipartEntity;
        } catch (Exception e) {
            Log.e("[File Upload] :", "", e);
        }
        return multipartEntity;
    }
}
