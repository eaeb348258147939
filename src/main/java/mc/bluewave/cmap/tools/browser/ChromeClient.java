/*
 * Customises a WebView's browser callbacks for the app. Page progress is forwarded to an
 * HTML_Activity host, and JavaScript alerts become CustomDialogs. Full-screen video is handed to
 * an external player, and file uploads go through an UploadHandler. Storage quota requests are
 * granted at double size, and geolocation is allowed only for the configured environment's origin.
 * All callbacks work through the single context given at construction, and the activity-specific
 * ones do nothing when that context is not an HTML_Activity.
 */
package mc.bluewave.cmap.tools.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.lang.reflect.Field;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.HTML_Activity;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.CustomDialog;

public class ChromeClient extends WebChromeClient {
	private Context cxt;
	/**
	 * Replaced by a new UploadHandler on every file chooser request, and null until the first one.
	 */
	public UploadHandler mUploadHandler;
	
	/**
	 * A simple constructor to initialize the context
	 * 
	 * @param mContext - the context
	 */
	public ChromeClient(Context mContext) {
        cxt = mContext;
    }
	
	/**
	 * Overriding the onProgressChanged function to check the status of the page progress
	 */
	@Override
	public void onProgressChanged(WebView view, int progress) {
		// The percent text is refreshed on every call, and the indicator is hidden once progress
		// reaches 100. If showing it throws, the indicator is hidden so it is not left on screen.
		if(view != null) {
			try {
				if(cxt instanceof HTML_Activity)
					((HTML_Activity) cxt)._ShowProgress(progress + "%");
				
				if(progress == 100) 
					if(cxt instanceof HTML_Activity)
						((HTML_Activity) cxt)._HideProgress();
			}
			catch(Exception e) {
				if(cxt instanceof HTML_Activity)
					((HTML_Activity) cxt)._HideProgress();
			}
		}
	}
	
	/**
	 * To override the alert() functionality of the JavaScript, we can do that by overiding of the onJsAlert callback function
	 */
	@Override
	public boolean onJsAlert(WebView v, String url, String message, final JsResult result) {
		// Returning true tells the WebView the alert is handled here, so result.confirm() must be
		// reached on every path or the page's script keeps waiting. The dialog confirms only from
		// its positive button, while the fallback confirms at once after a toast.
		try {
			String title = v.getTitle();
			CustomDialog dialog = new CustomDialog(cxt, title, message, "", "", cxt.getResources().getString(android.R.string.ok)){
				@Override
				public void onPositiveClick() {
					super.onPositiveClick();
					
					result.confirm();
				}
			};
			dialog.show();
		}
		catch(Exception e) {
			UtilityClass.show_Toast(cxt, message);
			result.confirm();
		}
		
		return true;
	}
	
	// Play Video in HTML
	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);
		
		// Only a FrameLayout whose focused child is a VideoView is handled; any other custom view
		// goes only to the superclass.
		if(view instanceof FrameLayout)
		{
			Log.e("[HTML onShowCustomView]", "true");
			FrameLayout frame = (FrameLayout) view;
			
			if (frame.getFocusedChild() instanceof VideoView) {
				VideoView video = (VideoView) frame.getFocusedChild(); 

				if(video != null)
                    _OpenVideo(video);
			}
		}
	}
	
	private void _OpenVideo(VideoView video)
	{
		// Any failure in the reflective lookup, the cast or the launch, such as the field being
		// absent, ends in the generic error toast.
		try 
		{
			// read the video uri from the VideoView's private field
			Field mUriField = VideoView.class.getDeclaredField("mUri");
			mUriField.setAccessible(true);
			Uri data = (Uri) mUriField.get(video);
			// The URI is opened with ACTION_VIEW, so another app decides how to play it.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(data);
			UtilityClass.StartActivity(cxt, intent);
		}
		catch (Exception e){
			UtilityClass._ShowErrorToast(cxt);
		}
	}
	
    /**
     * The shorter forms fill the missing accept type and capture with empty strings and end in the
     * three-argument form.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        this.openFileChooser(uploadMsg, "", "");
    }
    
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
       this.openFileChooser(uploadMsg, acceptType, "");
    }
    
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
    	mUploadHandler = new UploadHandler(UtilityClass._SetMainContext(cxt));
    	mUploadHandler.openFileChooser(uploadMsg, acceptType, capture);
    }
    
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Grants twice the estimated size, for example an estimate of 5 MB yields a 10 MB quota.
        quotaUpdater.updateQuota(estimatedSize * 2);
    }

    @Override
    public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Same doubling for the app cache: 4 MB needed gives an 8 MB limit.
        quotaUpdater.updateQuota(spaceNeeded * 2);
    }
    
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
    	// Permission is granted only when the current environment URL begins with the requesting
    	// origin, so origin X matches X/path but not another host. The final false means the
    	// choice is not retained, so the prompt recurs.
    	callback.invoke(origin, CMAP_Application.CURRENT_ENVIRONMENT.getUrl().startsWith(origin), false);
    }
}
