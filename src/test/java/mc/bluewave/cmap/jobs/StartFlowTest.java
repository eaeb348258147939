/*
 * Runs a first start. Tapping the first licence lists two environments, the second labelled Test.
 * Tapping the first environment leads to the account screen, where a user signs in, and the main
 * screen must then show the text Lançador.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static mc.bluewave.cmap.jobs.StartFlow.*;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.StartManager;
import mc.bluewave.cmap.models.Environment;

import android.app.Activity;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 7, job 1: the first start, from the licence list to the labels of the user's language. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** Licences, then the two environments of Portugal; after the login the portal's labels in PT show. */
	@Test
	public void firstStartShowsLicencesEnvironmentsAndTheUsersLabels() throws Exception {
		StartManager start = AppHost.start();
		ListView list = start.getListView();
		// Row 0 of the first list opens the environments, which the same ListView then shows.
		AppHost.tap(list, 0);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Test", ((Environment) list.getAdapter().getItem(1)).getLabel());
		AppHost.tap(list, 0);
		// AppHost.follow is given the current screen and returns the next one.
		Activity account = AppHost.follow(start);
		AppHost.signIn("apereira", "porto123");
		Main_Entry main = AppHost.follow(account);
		assertTrue(texts(main.getWindow().getDecorView()).contains("Lançador"));
	}
}
