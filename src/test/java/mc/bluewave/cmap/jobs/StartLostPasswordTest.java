/*
 * Opens the login dialog through the start screen, with no earlier login, and presses its
 * lost-password button. The activity started must carry the portal's URL plus LostPassword.asp as
 * Item_URL, and the next screen must be the main screen.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.StartManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;

/** Issue 7, job 6: lost password. */
@RunWith(RobolectricTestRunner.class)
public class StartLostPasswordTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** The login dialog's lost-password button opens the portal's page (no language known yet before a first login). */
	@Test
	public void lostPasswordOpensItsPage() throws Exception {
		StartManager start = AppHost.start();
		AppHost.tap(start.getListView(), 0);
		AppHost.tap(start.getListView(), 0);
		Activity account = AppHost.follow(start);
		assertTrue(StartFlow.dialogShows("Connect"));
		// performClick goes through the view's click listener as a user tap would.
		ShadowDialog.getLatestDialog().findViewById(R.id.lostpass).performClick();
		Intent page = shadowOf(account).peekNextStartedActivity();
		// The expected address is built from the same portal's base URL, so the check holds
		// whatever URL the portal was given.
		assertEquals(AppHost.portal().getUrl() + "LostPassword.asp", page.getStringExtra("Item_URL"));
		assertTrue(AppHost.follow(account) instanceof Main_Entry);
	}
}
