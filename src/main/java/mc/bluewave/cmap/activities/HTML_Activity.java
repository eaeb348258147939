/*
 * Shows a single web page in a WebView; the page comes from the "Item_URL" intent extra, and the
 * class adds progress display, analytics tagging and error handling. onCreate only reads the
 * extras; the views and the first load start when setHostedFragment is called. When online,
 * cookies are synced first and the URL is then loaded. Offline pages that are not resource_only
 * are read from the local cache by WebContent instead. WebContent can fetch the HTML remotely,
 * save it, and render it with a base URL taken from the content. As an IFragment, the page
 * receives back, menu, result and analytics calls from its host.
 */
package mc.bluewave.cmap.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.commandstrategies.MediaHandler;
import mc.bluewave.cmap.commandstrategies.QRScannerHandler;
import mc.bluewave.cmap.commandstrategies.RedirectHandler;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.fragments.managers.HostFragment;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.tools.ImageHelper;
import mc.bluewave.cmap.tools.NavigationsUtilityClass;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.tools.browser.ChromeClient;
import mc.bluewave.cmap.tools.browser.UploadHandler;
import mc.bluewave.cmap.tools.browser.WebClient;

public class HTML_Activity extends Activity implements IFragment {

	private WebView mWebView;
	private Activity mContext;
	private HostFragment mHostedFragment;
	private NavigationsUtilityClass mWT;
	private ViewGroup root;
	private String path;
	private ProgressBar pgDialog;
	private WebClient mWebClient;
	private ChromeClient mChromeClient;
	private TextView pgTxt;
	private String title;
	private final String NOTIFICATIONS_TAG = "Notifications page";
	private String data = "";
	private String version = "";
	private boolean push_notifs = false;
	private boolean isLoginPage = false;
	private boolean isHomeScreen = false;
	private boolean HeaderVisible = true;
	private boolean offline = false;
	private boolean resource_only = false;
	private boolean last_cached = false;

	private String analytic_tag = "";
	private boolean noUserTruck = false;
	private boolean appMenu = true;

	private boolean fromFlipView = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Without an application domain, _Start is called instead of reading extras; an
			// exception during setup restarts the application.
			if (CMAP_Application.domain != null) {
				mContext = this;
				setExtras();
			} else {
				UtilityClass._Start(this);
			}
		} catch (Exception e) {
			Log.e("[HTML]", "Exit", e);
			UtilityClass._ReStart_Application(this);
		}
	}

	@Override
	public void onResume() {
		// Creates the WebView if it does not exist yet; if it exists, it only regains touch focus.
		if (mWebView == null) {
			initWebView();
		} else {
			mWebView.requestFocusFromTouch();
		}

		// Login pages skip both the session check and analytics tagging.
		if( !isLoginPage ) {
			_Check_Session();
			sendUserTruck();
		}
		Log.v("[Text/Html]", "on Resume");
		super.onResume();
	}

	private void _Check_Session() {
		// After the session goes down, the page is reloaded only if a refresh was requested and no
		// flip-view refresh is pending; otherwise onFragmentFinish(false) is called. In both cases
		// the flag is cleared, so this runs once.
		if (CMAP_Application.Session_Down) {
			if (CMAP_Application.shouldRefreshAfterSession && !CMAP_Application.shouldRefreshFlipViewAfterSession) {
				performRequest();
				CMAP_Application.shouldRefreshAfterSession = false;
			} else {
				onFragmentFinish(false);
			}
			CMAP_Application.Session_Down = false;
		}
	}

	private void setExtras() {
		Bundle objetbundle = this.getIntent().getExtras();
		// setURL runs first. An empty URL leaves all other extras at their defaults and calls
		// onFragmentFinish(false), which finishes the activity because no WebView exists yet.
		if (objetbundle != null && setURL(objetbundle.getString("Item_URL"))) {
			HeaderVisible = objetbundle.getBoolean("HeaderVisible", true);
			title = objetbundle.getString("title");
			version = objetbundle.getString("version");
			isHomeScreen = objetbundle.getBoolean("isHomeScreen", false);
			push_notifs = objetbundle.getBoolean("Push", false);
			isLoginPage = objetbundle.getBoolean("loginPage", false);
			offline = objetbundle.getBoolean("offline", false);
			resource_only = objetbundle.getBoolean("resource_only", false);
			last_cached = objetbundle.getBoolean("last_cached", false);
			noUserTruck = objetbundle.getBoolean("noUserTruck",false);
			analytic_tag = objetbundle.getString("analytic_tag");
			fromFlipView = objetbundle.getBoolean("fromFlipView",false);
			appMenu = objetbundle.getBoolean("appMenu", true);
		}
	}

	private boolean setURL(String url) {
		boolean isValid = true ;
		if (UtilityClass.IsNullOrEmpty(url)) {
			isValid = false;
			onFragmentFinish(false);
		} else {
			path = NavigationsUtilityClass._Url_Protocol(url);
		}
		return isValid;
	}

	public void setHostedFragment(HostFragment mHostedFragment) {
		// Only the first host assignment builds the UI and starts the request; later calls are
		// ignored.
		if (this.mHostedFragment == null) {
			this.mHostedFragment = mHostedFragment;
			// Init UI
			initContentViews();
			// Request Data
			performRequest();
		}
	}

	private void initContentViews() {
		try {
			setContentView(R.layout.html_fragment);
			root = (ViewGroup) findViewById(R.id.top);
			initWebView();
			setProgress();
		} catch (Exception e) {
			// Any failure while inflating or setting up the views ends the page through
			// onFragmentFinish(false).
			onFragmentFinish(false);
		}
	}

	private void initWebView() {
		mWebView = (WebView) root.findViewById(R.id.web);
		configurePageWeb();
	}

	private void setProgress() {
		pgTxt = (TextView) root.findViewById(R.id.progress_text);
		pgTxt.setTextColor(CMAP_Application.progressColor);
		pgDialog = (ProgressBar) root.findViewById(R.id.progress);
	}

	public void _ShowProgress(final String proressText) {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					if (pgTxt != null) {
						pgTxt.setText(proressText);
						pgTxt.setVisibility(View.VISIBLE);
					}
					pgDialog.setVisibility(View.VISIBLE);
				}
			});
		} catch (Exception e) {
		}
	}

	public void _HideProgress() {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					// The progress bar is hidden only when the progress text view exists.
					if (pgTxt != null) {
						pgTxt.setVisibility(View.GONE);
						pgDialog.setVisibility(View.GONE);
					}
				}
			});
		} catch (Exception e) {
		}
	}

	private void performRequest() {
		if (mWebView != null) {
			// Online, CookiesManager syncs cookies before loading; offline, loadWebPage is called
			// directly. Without a WebView, the views are built first and the request is retried.
			if (RemoteUtilityClass.isInternetOn(mContext)) {
				new CookiesManager().execute();
			} else {
				loadWebPage();
			}
		} else {
			initContentViews();
			performRequest(); 
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void configurePageWeb() {
		if (mWebView != null) {
			NavigationsUtilityClass.configurePageWeb(mWebView,true);
			mWebView.setDownloadListener(NavigationsUtilityClass.downloadListener(mContext,mWebView,title, analytic_tag, HeaderVisible));
			mWebClient = new WebClient(mContext, mHostedFragment, mWT, false, offline, analytic_tag);
			mWebView.setWebViewClient(mWebClient);
			mChromeClient = new ChromeClient(mContext);
			mWebView.setWebChromeClient(mChromeClient);
		}
	}

	public void loadWebPage() {
		try {
			Log.e("[text/html]", "" + path);
			// Only offline pages that are not resource_only go through the local cache; all other
			// pages load path directly.
			if (offline && !resource_only) {
				LocalHTML();
			} else {
				mWebView.loadUrl(path);
			}
		} catch (Exception e) {
			onFragmentFinish(false);
		}
	}

	private void LocalHTML() {
		mWT = new NavigationsUtilityClass(mContext);
		new WebContent().execute();
	}

	private class CookiesManager extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			RemoteUtilityClass._SyncCookieManager(mWebView.getContext());
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... param) {
			// No background work is done; the task only orders the cookie sync in onPreExecute
			// before loadWebPage in onPostExecute, both on the UI thread.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			loadWebPage();
		}
	}

	private class WebContent extends AsyncTask<Void, Void, Boolean> {
		/**
		 * baseURL defaults to the page path and is replaced only when the content carries a
		 * base-URL marker.
		 */
		private String baseURL = path;
		private String data_type = "text/html";
		private String saveData = "";

		@Override
		protected void onPreExecute() {
			_ShowProgress("2%");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Cached data is tried first. When online, a remote fetch replaces it if the cache is
			// empty or last_cached is set. The task reports success only when some HTML was
			// obtained.
			data = mWT.getLocalData(path, version);
			if (RemoteUtilityClass.isInternetOn(mContext) && (UtilityClass.IsNullOrEmpty(data) || last_cached)) {
				data = RemoteUtilityClass.getHTML(mContext, path, "");
			}
			return UtilityClass.IsNullOrEmpty(data) ? false : true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (CMAP_Application.domain != null) {
					if (result) {
						// Content is marked for saving only while online. saveData keeps the text
						// as received, including any base-URL prefix, because it is captured
						// before _SetBaseURL replaces data.
						if (RemoteUtilityClass.isInternetOn(mContext) && offline && !resource_only)
							saveData = data;
						if (data.contains("_CMAP-BASE-URL_"))
							_SetBaseURL();
						// Content that starts with the redirect command is handed to
						// RedirectHandler instead of being rendered.
						if (data.startsWith("CMAP-CMD-REDIRECT:")) {
							RedirectHandler redirectHandler = new RedirectHandler(new CmdTransferObject(mContext, mHostedFragment, mWebView, data, false, analytic_tag));
							redirectHandler.excute();
						} else
							_RenderWebView();
					} else {
						// With no content at all, the page URL is loaded directly.
						_HideProgress();
						mWebView.loadUrl(path);
						Log.v("[HTML]", "Device Cache !");
					}
				} else {
					UtilityClass._ReStart_Application(mContext);
				}
			} catch (Exception e) {
			}
		}

		private void _SetBaseURL() {
			try {
				// Splits at the marker: for "B_CMAP-BASE-URL_P", baseURL becomes "B" and data
				// becomes "P".
				baseURL = data.substring(0, data.indexOf("_CMAP-BASE-URL_"));
				data = data.substring(data.indexOf("_CMAP-BASE-URL_") + "_CMAP-BASE-URL_".length());
			} catch (IndexOutOfBoundsException e) {
				data = "";
			}
		}

		private void _RenderWebView() {
			_HideProgress();

			// If nothing is left after the marker split, the page falls back to loading path.
			if (!data.equals("")) {
				if (!UtilityClass.IsNullOrEmpty(saveData)) {
					try {
						mWT.SaveWebPage(UtilityClass.StringToInputStream_UTF8(saveData), last_cached, path, version);
					} catch (UnsupportedEncodingException e) {
						// UTF-8 is always supported
					}
				}
				// The base URL also serves as the history URL for the rendered content.
				mWebView.loadDataWithBaseURL(baseURL, data, data_type, "UTF-8", baseURL);
			} else {
				mWebView.loadUrl(path);
				Log.v("[HTML]", "Device Cache !");
			}
		}

	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent intent) {
		if (mWebView != null) {
			// Dispatches by request code: camera and gallery codes go to MediaHandler, the scanner
			// code to QRScannerHandler, and the file-chooser code to a pending upload handler.
			// Other codes, or results arriving before the WebView exists, are ignored.
			switch (requestCode) {
			case MediaHandler.CAMERA_PHOTO:
			case MediaHandler.CAMERA_VIDEO:
			case MediaHandler.CAMERA_GALLERY_PHOTO:
			case MediaHandler.CAMERA_GALLERY_VIDEO:
				new MediaHandler(mContext)._HandleResult(requestCode, resultCode, intent);
				break;
			case QRScannerHandler.ZBAR_SCANNER_REQUEST:
				new QRScannerHandler(this)._HandleResult(requestCode, resultCode, intent);
				break;
			case UploadHandler.FILE_CHOOSER_CODE:
				if (mChromeClient != null && mChromeClient.mUploadHandler != null) {
					mChromeClient.mUploadHandler.onResult(resultCode, intent);
				}
				break;
			}
		}
	}

	@Override
	public boolean onFgBack() {
		try {
			// Back walks the web history only when online and a previous page exists, returning
			// true. Otherwise it returns false; any exception shows an error toast.
			if (RemoteUtilityClass.isInternetOn(mContext) && mWebView.canGoBack()) {
				Log.e("[Web View]", "Go Back" + mWebView.getUrl());
				mWebView.goBack();
				return true;
			}
		} catch (Exception e) {
			UtilityClass.ErrorToast(mContext);
		}
		return false;
	}

	@Override
	public boolean onFgMenu() {
		// Returns the inverse of the appMenu extra, which defaults to true, so by default this
		// returns false.
		return !appMenu;
	}

	@Override
	public void onFgTouchEvent(MotionEvent ev) {
	}

	@Override
	public void onReceivedError(String description) {
	}

	@Override
	public void sendUserTruck() {
		// Only one tag is sent, in this priority: home page, then notifications page, then the
		// custom analytic tag. noUserTruck disables all of them.
		if (!noUserTruck)
		{
			if (isHomeScreen) {
				AnalyticsHelper._TagHomePage(mContext);
			} else if (push_notifs) {
				AnalyticsHelper._TagDocument(mContext, NOTIFICATIONS_TAG);
			} else if (!UtilityClass.IsNullOrEmpty(analytic_tag)) {
				AnalyticsHelper._TagDocument(mContext, analytic_tag);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is not consumed here. Other keys go to the parent activity when this
		// activity is embedded, and to the default handling otherwise.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else if (getParent() != null) {
			return getParent().onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onFragmentFinish(boolean error) {
		if (mContext != null) {
			// With error true, the content is popped from an IFragmentActivity host, or the
			// activity finishes. With error false, an error page is shown in the WebView if one
			// exists; otherwise the activity finishes.
			if (error) {
				if (mContext instanceof IFragmentActivity) {
					((IFragmentActivity)mContext).popContent(true);
				} else {
					finish();
				}
			} else {
				if (mWebView != null) {
					NavigationsUtilityClass._LoadError(mContext,mWebView);
				} else {
					finish();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// The WebView is stopped, detached from root and only then destroyed. Pages opened from a
		// push notification also refresh the notification count.
		if (mWebView != null) {
			if (push_notifs) {
				RemoteUtilityClass.getNotifCount(this);
			}
			new Items_Helper(mContext).saveCacheFilesToDelete();
			mWebView.stopLoading();
			root.removeAllViews();
			mWebView.destroy();
		}
		mHostedFragment = null;
		ImageHelper._RemoveTempFileToDelate();
		UtilityClass.SystemGC();
		Log.d("[Web Page]", "Destroyed !");
		super.onDestroy();
	}
}
