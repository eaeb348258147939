/*
 * Extends ReportFlow, whose open, press, step and main drive a report. It expires the portal's
 * sessions mid-report and presses Next. It then checks that the app goes to StartManager flagged
 * session_expired, logs in again through the account screen, which then finishes, and shows the
 * report's From date step again.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.assertTrue;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.StartManager;
import mc.bluewave.cmap.activities.UserAccount_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.app.Instrumentation;

/** Issue 7, job 7: session expiry, met by a step of jdoe's report. */
@RunWith(RobolectricTestRunner.class)
public class StartSessionTest extends ReportFlow {

	/** The portal answers the step with cmd:authenticate: StartManager logs in again, and the step is asked again. */
	@Test
	public void expiredSessionLogsInAgainAndTheStepGoesOn() throws Exception {
		open();
		// Sessions are expired after the report is open, so it is the Next step that meets the
		// expired session.
		AppHost.portal().expireSessions();
		press(R.id.Next);
		Activity start = AppHost.follow(main);
		// The session_expired extra defaults to false, so a start without the flag fails here.
		assertTrue(start instanceof StartManager && start.getIntent().getBooleanExtra("session_expired", false));
		final Activity account = AppHost.follow(start);
		assertTrue(account instanceof UserAccount_Activity);
		assertTrue(AppHost.until(() -> account.isFinishing()));
		// the login screen is gone: the report is in front again
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		assertTrue(step("From date"));
	}
}
