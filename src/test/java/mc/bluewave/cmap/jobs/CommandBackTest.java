/*
 * Checks that cmd:back, tapped in a web page, returns the main screen to its launcher.
 * CommandPages.contact opens the test user's Contact page, and main gives the Main_Entry that owns
 * that WebView. AppHost.until then polls until the content frame holds a DashBoard_Fragment.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CommandPages.contact;
import static mc.bluewave.cmap.jobs.CommandPages.main;
import static mc.bluewave.cmap.jobs.CommandPages.page;
import static mc.bluewave.cmap.jobs.CommandPages.tap;
import static org.junit.Assert.assertTrue;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.fragments.DashBoard_Fragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.webkit.WebView;

/** cmd:back, tapped on jdoe's Contact page opened on his launcher (one run of the app). */
@RunWith(RobolectricTestRunner.class)
public class CommandBackTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void backReturnsToTheLauncher() throws Exception {
		WebView web = contact();
		final Main_Entry main = main(web);
		// The empty JSON object means the command carries no parameters.
		tap(web, "cmd:back{}");
		// The fragment check is polled because the switch may happen after tap returns.
		assertTrue(AppHost.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DashBoard_Fragment));
	}
}
