/*
 * Overrides four WebChromeClient callbacks so that a page loaded without any visible UI never
 * blocks on a dialog or a storage limit.
 */
package mc.bluewave.cmap.tools.browser;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

/**
 * Chrome client of the hidden web view that caches offline pages: it shows nothing, so script
 * dialogs are answered at once, and storage quotas grow as ChromeClient's do.
 */
public class ChromeSecondaryClient extends WebChromeClient {

	public ChromeSecondaryClient() {
		super();
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// confirm() closes an alert, and returning true tells the WebView the dialog was handled,
		// so no UI is shown.
		result.confirm();
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		// A script's confirm() call always receives true, as if the user had pressed OK.
		result.confirm();
		return true;
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		// Grants twice the estimated size, so 10 MB estimated becomes a 20 MB quota, leaving room
		// before the next request.
		quotaUpdater.updateQuota(estimatedSize * 2);
	}

	@Override
	public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		// The same doubling applies to the application cache: 4 MB needed gives an 8 MB quota.
		quotaUpdater.updateQuota(spaceNeeded * 2);
	}
}
