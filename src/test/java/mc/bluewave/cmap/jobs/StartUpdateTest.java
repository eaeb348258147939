/*
 * Picks the second country on the start screen, whose configuration asks for a newer app. It
 * checks that an alert titled Update shows, that nothing is started while it is open, and that its
 * positive button then starts a view of the app's store page.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static mc.bluewave.cmap.jobs.StartFlow.*;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.StartManager;

import org.robolectric.shadows.ShadowAlertDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 7, job 9: the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartUpdateTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** The United Kingdom's configuration asks for a newer app: the update dialog shows and the start goes no further;
	 * Update opens the store. */
	@Test
	public void newerMinimumVersionShowsTheUpdateDialog() throws Exception {
		StartManager start = AppHost.start();
		// Row 1 is the second country; unlike the other tests, no environment tap follows, since
		// the start stops at the dialog.
		AppHost.tap(start.getListView(), 1);
		assertTrue(dialogShows("Update"));
		assertEquals("Update", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// This is checked before the button is pressed, so the start must stop at the dialog.
		assertNull(shadowOf(start).peekNextStartedActivity());
		// With no store app on the device, Update opens the store's web page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The started intent is waited for with until instead of being read at once.
		AppHost.until(() -> shadowOf(start).peekNextStartedActivity() != null);
		assertEquals("http://play.google.com/store/apps/details?id=com.jalneno.pt", shadowOf(start).getNextStartedActivity().getDataString());
	}
}
