/*
 * Checks that cmd:OpenURL loads the given relative address into the same WebView, resolved against
 * the portal's base address.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CommandPages.contact;
import static mc.bluewave.cmap.jobs.CommandPages.page;
import static mc.bluewave.cmap.jobs.CommandPages.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import mc.bluewave.cmap.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.webkit.WebView;

/** cmd:OpenURL, tapped on jdoe's Contact page opened on his launcher (one run of the app). */
@RunWith(RobolectricTestRunner.class)
public class CommandOpenUrlTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void openUrlLoadsInThePage() throws Exception {
		WebView web = contact();
		tap(web, "cmd:OpenURL{\"url\":\"dcview.asp?documentid=help_mobility/news/week\"}");
		// Waits for the load to end with the document path; the wait is not asserted, so a timeout
		// shows up in the exact comparison below.
		AppHost.until(() -> shadowOf(web).getLastLoadedUrl().endsWith("news/week"));
		// The relative url must be joined to the portal's base address unchanged.
		assertEquals(AppHost.portal().getUrl() + "dcview.asp?documentid=help_mobility/news/week", shadowOf(web).getLastLoadedUrl());
	}
}
