/*
 * Drives a sign-out from the logged-in main screen and checks that the app comes back to the
 * account screen with its login dialog open, the password field empty, and nothing further started
 * from there.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static mc.bluewave.cmap.jobs.StartFlow.*;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.UserAccount_Activity;

import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 7, job 8: log out. */
@RunWith(RobolectricTestRunner.class)
public class StartLogOutTest {

	/**
	 * AppHost.portal() is called once for the class, before the test, so the portal it returns is
	 * in place before the login runs.
	 */
	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** Log out from the app menu leads through the start to the login dialog, the password not filled in. */
	@Test
	public void logOutAsksForALoginAgain() throws Exception {
		Main_Entry main = AppHost.login("jdoe", "fleet123");
		menu(main, "Sign out");
		confirm();
		// follow is applied twice from the main screen, and only the second screen is checked; the
		// one in between is not asserted.
		Activity account = AppHost.follow(AppHost.follow(main));
		assertTrue(account instanceof UserAccount_Activity);
		assertTrue(dialogShows("Connect"));
		assertEquals("", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.passwd)).getText().toString());
		// A null here shows that the account screen waits on its dialog rather than moving on by
		// itself.
		assertNull(shadowOf(account).peekNextStartedActivity());
	}
}
