/*
 * Signs in a user whose password the portal flags for change. The error dialog must show, and its
 * ok button leads to the next screen, where StartPasswordTest.change fills in the form. After two
 * more follows the main screen must show an HTML page, and the portal must hold the new password.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.*;
import static mc.bluewave.cmap.jobs.StartFlow.*;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.StartManager;
import mc.bluewave.cmap.fragments.HTML_Fragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;

/** Issue 7, job 5: the portal's MustChangePassword error leads to the forced change. */
@RunWith(RobolectricTestRunner.class)
public class StartForcedPasswordTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** msilva must change her password: the error, the change form, then her start screen (home). */
	@Test
	public void mustChangePasswordLeadsToTheForcedChange() throws Exception {
		StartManager start = AppHost.start();
		AppHost.tap(start.getListView(), 0);
		AppHost.tap(start.getListView(), 0);
		Activity account = AppHost.follow(start);
		AppHost.signIn("msilva", "driver123");
		// The dialog is recognised by its shown text, and it is closed with its ok button, not the
		// positive button that StartFlow.confirm uses.
		assertTrue(dialogShows("You must change your password"));
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		Activity splash = AppHost.follow(account);
		StartPasswordTest.change("driver123", "driver456", "driver456");
		// Two follows: first the activity after the change form, then Main_Entry.
		Main_Entry main = AppHost.follow(AppHost.follow(splash));
		assertEquals("driver456", AppHost.portal().getPassword("msilva"));
		assertTrue(content(main) instanceof HTML_Fragment);
	}
}
