/*
 * Drives the app from sign-in to a shown HTML page and hands tests the WebView, the activities
 * around it and the app's dialogs. contact signs in through AppHost and clicks Contact. page then
 * waits until the content frame holds an HTML_Fragment whose hosted activity has a WebView with a
 * loaded url, and idles the main looper two more seconds. tap hands a url to the page's
 * WebViewClient as a tap would, then idles the looper so the work the app posted runs. hosted and
 * main walk up from the WebView through its context and that activity's parent, so they need a
 * WebView that page returned.
 */
package mc.bluewave.cmap.jobs;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.HTML_Activity;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.fragments.HTML_Fragment;

import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

/** The host's side of the page commands: pages opened from the start, the browser's calls on them, the dialogs. */
final class CommandPages {

	private CommandPages() {
	}

	/** jdoe signs in from the start and taps Contact on his launcher; the page the browser has loaded. */
	static WebView contact() throws Exception {
		return contact("jdoe", "fleet123");
	}

	/** The user signs in from the start and taps Contact on the launcher; the page the browser has loaded. */
	static WebView contact(String user, String password) throws Exception {
		final Main_Entry main = AppHost.login(user, password);
		CatalogBrowseTest.click(main.getWindow().getDecorView(), "Contact");
		return page(main);
	}

	/** The WebView of the HTML page shown in main, once its url is loaded and the browser has finished it. */
	static WebView page(final Main_Entry main) throws Exception {
		// Polls web(main) because the fragment and its hosted activity appear only later; a null
		// WebView, or one with no loaded url yet, keeps the wait going.
		AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				WebView web = web(main);
				return web != null && shadowOf(web).getLastLoadedUrl() != null;
			}
		});
		WebView web = web(main);
		// the browser finished the page (BrowserShadow); the WebView's client takes a second to count it as shown
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return web;
	}

	/**
	 * Returns null instead of failing while the frame shows another fragment or the HTML_Fragment
	 * has no hosted activity yet, so a wait can call it repeatedly.
	 */
	static WebView web(Main_Entry main) {
		Fragment fg = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (!(fg instanceof HTML_Fragment) || ((HTML_Fragment) fg).getHostedActivity() == null)
			return null;
		return (WebView) ((HTML_Fragment) fg).getHostedActivity().findViewById(R.id.web);
	}

	static HTML_Activity hosted(WebView web) {
		// The cast holds only for a WebView inflated by an HTML_Activity, as the ones page returns
		// are.
		return (HTML_Activity) web.getContext();
	}

	static Main_Entry main(WebView web) {
		// The hosted HTML_Activity's parent is the Main_Entry that embeds it; any other parent
		// fails the cast.
		return (Main_Entry) hosted(web).getParent();
	}

	/** The user's tap on a link of the page: the browser asks the page's WebViewClient. */
	static void tap(WebView web, String url) throws Exception {
		// Calling shouldOverrideUrlLoading directly runs the app's own link handling without
		// loading anything; idle() then runs whatever that handling posted to the main thread
		// before the caller checks results.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app's dialog (a CustomDialog shows its own AlertDialog with the dialog layout), once it shows. */
	static Dialog dialog() throws Exception {
		AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Requiring the dialog_msg view tells the app's dialog apart from any other dialog
				// that happens to be the latest.
				return d != null && d.isShowing() && d.findViewById(R.id.dialog_msg) != null;
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		// The wait's result is ignored, so the dialog is checked again here and a timeout fails
		// with the latest dialog named in the message.
		if (d == null || d.findViewById(R.id.dialog_msg) == null)
			throw new AssertionError("no app dialog shows; latest: " + d);
		return d;
	}

	static String text(Dialog d) {
		// String.valueOf turns the message text into a String even when the view holds styled
		// text.
		return String.valueOf(((TextView) d.findViewById(R.id.dialog_msg)).getText());
	}
}
