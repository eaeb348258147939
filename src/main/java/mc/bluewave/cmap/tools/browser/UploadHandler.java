/*
 * Holds at most one pending page callback. openFileChooser answers any earlier callback before
 * storing the new one, and onResult delivers the result and forgets the callback. The hosting
 * activity must pass its activity result for FILE_CHOOSER_CODE to onResult, since nothing else
 * completes a callback once a chooser has started.
 */
package mc.bluewave.cmap.tools.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * Serves a page's file input: a chooser is started for result 5 from the main activity, and the
 * chosen file (or null when nothing was chosen) goes back to the page exactly once.
 */
public class UploadHandler {
	public static final int FILE_CHOOSER_CODE = 5;

	private Context mContext;
	private ValueCallback<Uri> mUploadMessage;

	public UploadHandler(Context context) {
		mContext = context;
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		// a callback still waiting from an earlier chooser gets its answer (none) first
		onResult(Activity.RESULT_CANCELED, null);
		mUploadMessage = uploadMsg;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// A missing or blank accept type lets the user pick any file type.
		intent.setType(acceptType == null || acceptType.trim().length() == 0 ? "*/*" : acceptType);
		try {
			((Activity) mContext).startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_CODE);
		} catch (Exception e) {
			// No chooser could be started: the page must not wait for a result that never comes.
			onResult(Activity.RESULT_CANCELED, null);
		}
	}

	public void onResult(int resultCode, Intent intent) {
		if (mUploadMessage == null)
			return;

		// A cancel, or OK without data, gives null, which the callback receives as no file chosen.
		Uri result = (resultCode == Activity.RESULT_OK && intent != null) ? intent.getData() : null;
		ValueCallback<Uri> callback = mUploadMessage;
		// The field is cleared before the callback runs. If the callback calls openFileChooser
		// again, the new callback is then not answered with this result.
		mUploadMessage = null;
		callback.onReceiveValue(result);
	}
}
