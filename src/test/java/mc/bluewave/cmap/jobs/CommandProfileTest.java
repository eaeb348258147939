/*
 * Checks cmd:refreshprofile: the tap finishes Main_Entry and starts UserAccount_Activity with
 * getUserCxt set, and that screen leads on to a new Main_Entry. AppHost.follow steps from an
 * activity to the one it started, so the follow calls run in the order the screens appear.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CommandPages.contact;
import static mc.bluewave.cmap.jobs.CommandPages.main;
import static mc.bluewave.cmap.jobs.CommandPages.tap;
import static org.junit.Assert.assertTrue;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.UserAccount_Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.webkit.WebView;

/** cmd:refreshprofile, tapped on jdoe's Contact page opened on his launcher (one run of the app). */
@RunWith(RobolectricTestRunner.class)
public class CommandProfileTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void refreshProfileFetchesTheUserContextAgain() throws Exception {
		WebView web = contact();
		Main_Entry main = main(web);
		tap(web, "cmd:refreshprofile{}");
		// Checked right after tap, since tap idles the looper and the command has already run by
		// then.
		assertTrue(main.isFinishing());
		Activity account = AppHost.follow(main);
		assertTrue(account instanceof UserAccount_Activity);
		assertTrue(account.getIntent().getBooleanExtra("getUserCxt", false));
		assertTrue(AppHost.follow(account) instanceof Main_Entry);
	}
}
