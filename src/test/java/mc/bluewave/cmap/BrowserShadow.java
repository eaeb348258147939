/*
 * Gives WebView loads an end: each load method lets Robolectric's ShadowWebView record it as
 * usual, then posts to the main looper a started-and-finished pair of callbacks to the view's
 * WebViewClient, with the URL it loaded.
 */
package mc.bluewave.cmap;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The host's browser (Robolectric's WebView loads nothing): a page given to a WebView finishes loading, and the
 * page's client hears of it as it would from a browser. Registered in robolectric.properties.
 */
@Implements(WebView.class)
public class BrowserShadow extends ShadowWebView {

	@RealObject
	private WebView real;

	@Implementation
	protected void loadUrl(String url) {
		super.loadUrl(url);
		// super comes first so the shadow has recorded the URL before the client can hear of it.
		finish(url);
	}

	@Implementation
	protected void loadUrl(String url, Map<String, String> headers) {
		super.loadUrl(url, headers);
		finish(url);
	}

	@Implementation
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		// A null base URL is reported to the client as about:blank.
		finish(baseUrl == null ? "about:blank" : baseUrl);
	}

	@Implementation
	protected void loadData(String data, String mimeType, String encoding) {
		super.loadData(data, mimeType, encoding);
		finish("about:blank");
	}

	private void finish(final String url) {
		// Posted rather than called at once, so the client hears of the page only after the load
		// call has returned and the main looper runs, as under AppHost.until.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				WebViewClient client = getWebViewClient();
				// The client is looked up when the callbacks run, so one set after the load still
				// hears of it; a destroyed view is skipped.
				if (client != null && !wasDestroyCalled()) {
					client.onPageStarted(real, url, null);
					client.onPageFinished(real, url);
				}
			}
		});
	}
}
