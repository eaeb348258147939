/*
 * After a login has stored an environment, a second StartManager built from scratch must hand over
 * to the account screen at once. It must also keep its country list hidden and hold the portal's
 * URL under base_url.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static mc.bluewave.cmap.jobs.StartFlow.*;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.StartManager;
import mc.bluewave.cmap.activities.UserAccount_Activity;

import org.robolectric.Robolectric;

import android.preference.PreferenceManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 7, job 2: the next start. */
@RunWith(RobolectricTestRunner.class)
public class StartNextTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** The next start takes the stored environment and asks for no licence. */
	@Test
	public void nextStartUsesTheStoredEnvironment() throws Exception {
		AppHost.login("jdoe", "fleet123");
		// setup() takes the activity through create, start and resume, so its start logic runs as
		// on a launch.
		StartManager again = Robolectric.buildActivity(StartManager.class).setup().get();
		assertTrue(AppHost.follow(again) instanceof UserAccount_Activity);
		assertFalse(again.getListView().isShown());
		// The "?" default makes a missing base_url fail instead of matching by chance.
		assertEquals(AppHost.portal().getUrl(), PreferenceManager.getDefaultSharedPreferences(again).getString("base_url", "?"));
	}
}
