/*
 * Checks cmd:authenticate after the portal expired its sessions. The tap sends Main_Entry to
 * StartManager with session_expired set; that screen moves on to UserAccount_Activity, and once
 * that finishes, pausing and resuming Main_Entry must load the page's url again. The url is saved
 * before the session expires and the WebView is blanked before the pause, so the final wait can
 * only pass if the resume reloads it.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CommandPages.contact;
import static mc.bluewave.cmap.jobs.CommandPages.main;
import static mc.bluewave.cmap.jobs.CommandPages.tap;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.StartManager;
import mc.bluewave.cmap.activities.UserAccount_Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.webkit.WebView;

/** cmd:authenticate, tapped on jdoe's Contact page opened on his launcher (one run of the app). */
@RunWith(RobolectricTestRunner.class)
public class CommandSessionTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void authenticateRenewsTheSessionAndReloadsThePage() throws Exception {
		WebView web = contact();
		Main_Entry main = main(web);
		String url = shadowOf(web).getLastLoadedUrl();
		// Expired before the tap, so the command meets a session that is no longer valid.
		AppHost.portal().expireSessions();
		tap(web, "cmd:authenticate{}");
		Activity start = AppHost.follow(main);
		assertTrue(start instanceof StartManager && start.getIntent().getBooleanExtra("session_expired", false));
		final Activity account = AppHost.follow(start);
		assertTrue(account instanceof UserAccount_Activity);
		// UserAccount_Activity finishing marks the sign-in as done.
		assertTrue(AppHost.until(() -> account.isFinishing()));
		// Changes the last loaded url, so a match afterwards proves a reload rather than the old
		// value.
		web.loadUrl("about:blank");
		new android.app.Instrumentation().callActivityOnPause(main);
		new android.app.Instrumentation().callActivityOnResume(main);
		assertTrue(AppHost.until(() -> url.equals(shadowOf(web).getLastLoadedUrl())));
	}
}
