/*
 * Checks the app's ChromeClient for a page's alert() and file input by calling its WebChromeClient
 * methods directly on the Contact page's WebView. The alert must show its message in the app's own
 * dialog and confirm the JsResult when the positive button is pressed. The file chooser must start
 * an activity for result with request code 5 and pass the returned address to the page's
 * ValueCallback.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CommandPages.contact;
import static mc.bluewave.cmap.jobs.CommandPages.dialog;
import static mc.bluewave.cmap.jobs.CommandPages.main;
import static mc.bluewave.cmap.jobs.CommandPages.page;
import static mc.bluewave.cmap.jobs.CommandPages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.tools.browser.ChromeClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Dialog;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/** a page's alert() and file input, tapped on jdoe's Contact page opened on his launcher (one run of the app). */
@RunWith(RobolectricTestRunner.class)
public class CommandPageDialogsTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void alertShowsAndFileInputGetsTheChosenFile() throws Exception {
		WebView web = contact();
		ChromeClient chrome = (ChromeClient) shadowOf(web).getWebChromeClient();
		// One-element arrays let the anonymous callbacks store results that the test reads
		// afterwards.
		final boolean[] confirmed = new boolean[1];
		// The JsResult is built with a receiver, so that pressing the dialog's button can be seen
		// as a confirmed result.
		chrome.onJsAlert(web, shadowOf(web).getLastLoadedUrl(), "Saved", new JsResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult result) {
				confirmed[0] = result.getResult();
			}
		}));
		Dialog alert = dialog();
		assertEquals("Saved", text(alert).trim());
		alert.findViewById(R.id.positive).performClick();
		// This is true only if the positive button confirmed the JsResult.
		assertTrue(confirmed[0]);

		final Uri[] chosen = new Uri[1];
		chrome.openFileChooser(new ValueCallback<Uri>() {
			public void onReceiveValue(Uri value) {
				chosen[0] = value;
			}
		}, "image/*", "");
		Main_Entry main = main(web);
		IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		// The chooser must use request code 5, the code its result comes back with.
		assertEquals(5, chooser.requestCode);
		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// String.valueOf keeps a null result comparable, so it fails as "null" instead of
		// throwing.
		assertEquals("content://media/external/images/media/7", String.valueOf(chosen[0]));
	}
}
