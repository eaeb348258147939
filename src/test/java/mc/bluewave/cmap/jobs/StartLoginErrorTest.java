/*
 * Opens the login dialog through the start screen and checks its refusals. An empty password is
 * answered with a message in the dialog. A wrong password shows the portal's refusal. After both,
 * the account screen has started no other activity.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static mc.bluewave.cmap.jobs.StartFlow.*;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.StartManager;

import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 7, job 3: the login's refusals. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginErrorTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** An empty field is refused without a request; a wrong password shows the portal's error and goes no further. */
	@Test
	public void loginRefusesEmptyFieldsAndShowsThePortalsError() throws Exception {
		StartManager start = AppHost.start();
		// The first tap picks a country and the second an environment of it. Row 0 then row 0
		// leads to the login dialog here, while 0 then 1 gives the public user in StartPublicTest.
		AppHost.tap(start.getListView(), 0);
		AppHost.tap(start.getListView(), 0);
		Activity account = AppHost.follow(start);
		AppHost.signIn("jdoe", "");
		// The empty-field text is read straight from the R.id.message view of the latest dialog.
		assertEquals("Please fill in all fields", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		AppHost.signIn("jdoe", "wrong");
		assertTrue(dialogShows("Wrong login or password"));
		// This is checked after both refusals, so neither attempt may have started the next
		// screen.
		assertNull(shadowOf(account).peekNextStartedActivity());
	}
}
