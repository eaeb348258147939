/*
 * Steers a WebView's navigation for the app's HTML screens. shouldOverrideUrlLoading keeps every
 * load under its control: http and https pages are loaded in place after an internet check, and
 * other schemes become commands through RedirectHandler. The loading flag, fixed at construction,
 * switches between two modes. In page-chaining mode each finished page can trigger mWT.Load(); in
 * normal mode pages are styled and SSL and load errors reach the user. pageStored and isNav carry
 * state between callbacks, and one SSL dialog is reused for all errors.
 */
package mc.bluewave.cmap.tools.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.HTML_Activity;
import mc.bluewave.cmap.commandstrategies.RedirectHandler;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.tools.NavigationsUtilityClass;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class WebClient extends WebViewClient {
	private Context mCxt;
	private Fragment fragment;
	private NavigationsUtilityClass mWT;
	/**
	 * Fixed by the constructor. While true, load errors are ignored, SSL errors are cancelled,
	 * non-http links are dropped and finished pages drive mWT.Load().
	 */
	private boolean loading = false;
	private String analytic_tag = "";
	private boolean offline = false;
	/**
	 * Set when an http link is followed. The next finished page in loading mode then clears it
	 * instead of calling mWT.Load().
	 */
	private boolean pageStored = false;
	/**
	 * False until one second after the first page finishes. It is passed to RedirectHandler and
	 * used by back() to choose between WebView history and finishing the fragment.
	 */
	private boolean isNav;
	/**
	 * Created on the first SSL error and reused afterwards.
	 */
	private AlertDialog mSSLAlertdialog;
	
	/**
	 * A simple constructor to initialize the data
	 * 
	 * @param cxt - the context
	 * @param fragment - the fragment
	 * @param mWT - the navigation utility
	 * @param loading - the loading status
	 * @param offline - the offline status
	 * @param analytic_tag - the analytic tag
	 */
	public WebClient(Context cxt, Fragment fragment, NavigationsUtilityClass mWT, boolean loading, boolean offline, String analytic_tag) {
		mCxt = cxt;
		this.fragment = fragment;
		this.mWT = mWT;
		this.isNav = false;
		this.offline = offline;
		this.loading = loading;
		this.analytic_tag = analytic_tag;
	}
	
	/**
	 * Override the shouldOverrideUrlLoading to handle the url loading ourselves
	 * 
	 * @param web - the web view
	 * @param url - the current page url
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView web, String url) {
		// startsWith("http") matches both http and https. Because every branch returns true, the
		// WebView never loads a URL on its own. A link is therefore dropped when there is no
		// internet and offline is off, or when a non-http link arrives while loading or with no
		// fragment.
		if(url.startsWith("http")) {
			pageStored = true;
			
			// With offline set, the page is loaded even without a connection; otherwise only the
			// error toast is shown.
			if(!RemoteUtilityClass.isInternetOn(mCxt) && !offline)
				UtilityClass.ErrorToast(mCxt);
			else
                web.loadUrl(url);
		} else if( !loading && fragment != null) {	
			new RedirectHandler(new CmdTransferObject(mCxt, fragment, web, url, isNav, analytic_tag)).excute();
		}
		
		return true;
	}
	 
	/**
	 * Overriding the onPageStarted() to handle the functionality
	 * 
	 * @param view - the web view
	 * @param url - the current page url
	 * @param favicon - the current page favicon
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    super.onPageStarted(view, url, favicon);
	}
	
	/**
	 * Overriding the onLoadResource() to handle the functionality
	 * 
	 * @param view - the web view
	 * @param url - the resource url
	 */
	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}
	
	/**
	 * On receiving any SSL Error, we show the alert dailog or cancel the load
	 * 
	 * @param view - the web view
	 * @param handler - the SSL handler
	 * @param error - the SSL error
	 */
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// In loading mode the page with the SSL error is refused silently; otherwise the user
		// decides through the dialog.
		if(!loading)
			SslErrorDialog(view, handler);
		else
			handler.cancel();
	}

	/**
	 * Override the onReceivedError to handle the functionality (error handle)
	 * 
	 * @param view - the web view
	 * @param errorCode - the received error code
	 * @param description - the description
	 * @param failingUrl - the failing url
	 */
	@Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if(!loading)
			NavigationsUtilityClass._LoadError(mCxt, view);
    }
	
	/**
	 * Override onPageFinished to handle the functionality (if needed)
	 * 
	 * @param view - the web view
	 * @param url - current page url
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
	    // Flushes cookies set by the page to persistent storage.
	    CookieSyncManager.getInstance().sync();
	    
	    // isNav stays false for a second after the first load, so a cancelled SSL dialog in that
	    // window finishes the fragment instead of going back.
	    new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				isNav = true;
			}
		}, 1000);
	    
	    load_next(view);
	}
	
	/**
	 * Handle the next page transition
	 */
	private void load_next(WebView view) {
		// Example in loading mode: the first page finishes with pageStored false, so mWT.Load()
		// runs. If an http link is then followed, pageStored becomes true, and that page's finish
		// only resets it. The finish after that calls Load() again.
		if(loading) {
			if(!pageStored) {
				mWT.Load();
	
				if(!loading)
					pageStored = true;
			}
			else {
				pageStored = false;
			}
		} else {
            // Outside loading mode every finished page gets the app's background colour.
            StyleUtilityClass.setBackgroundColor(mCxt, view);
			Log.d("[HTML]", "Style");
		}
	}
	
	/**
	 * Function to create the Alertdialog
	 */
	private void SslErrorDialog(final WebView view, final SslErrorHandler handler) {
		if(mSSLAlertdialog == null) {
			mSSLAlertdialog = new AlertDialog.Builder(mCxt)
			.setTitle(UtilityClass.getLabelByUserLanguageName(mCxt, "L_SSLErrorTitle_Text"))
			.setIcon(R.drawable.alert)
			.setMessage(UtilityClass.getLabelByUserLanguageName(mCxt, "L_SSLErrorMessage_Text"))
			.setCancelable(false)
			.create();
		}
		
		// Buttons are reattached on each showing so that they act on the handler and view of the
		// latest error.
		if(!mSSLAlertdialog.isShowing()) {
			mSSLAlertdialog.setButton(DialogInterface.BUTTON_POSITIVE, "Proceed", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) { 
					handler.proceed(); 
					// The proceed choice is also recorded application-wide in
					// CMAP_Application.TrustCertificate.
					CMAP_Application.TrustCertificate = true;
				}
			});
			mSSLAlertdialog.setButton(DialogInterface.BUTTON_NEGATIVE, UtilityClass.getLabelByUserLanguageName(mCxt, "L_Cancel_Text"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					back(view); // Go back to previous page
				}
			});
			mSSLAlertdialog.show();
		}
	}
	
	/**
	 * Function to go back to previous page
	 */
	private void back(WebView view) {
		// Before isNav is set, or with no history, an HTML_Activity host is finished via
		// onFragmentFinish(true); any other context gets no action.
		if(isNav && view.canGoBack())
			view.goBack();
		else if(mCxt instanceof HTML_Activity)
			((HTML_Activity) mCxt).onFragmentFinish(true);
	}
}
