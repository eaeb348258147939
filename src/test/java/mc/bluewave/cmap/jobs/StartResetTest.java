/*
 * Logs in with an account holding the reset right, picks the reset entry, captioned Location, from
 * the menu and confirms. It then waits for the start screen to show its two-row list again.
 * Finally it checks that the stored base URL and the settings list are gone.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static mc.bluewave.cmap.jobs.StartFlow.*;

import java.util.concurrent.Callable;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.StartManager;
import mc.bluewave.cmap.dal.Preferences;

import android.preference.PreferenceManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 7, job 8: reset environment. */
@RunWith(RobolectricTestRunner.class)
public class StartResetTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** jdoe holds CMAP_ResetEnvironment_Access: the reset wipes the stored environment and asks for a licence again. */
	@Test
	public void resetEnvironmentAsksForALicenceAgain() throws Exception {
		Main_Entry main = AppHost.login("jdoe", "fleet123");
		// The reset entry is picked by its caption "Location", and confirm answers the
		// confirmation that follows.
		menu(main, "Location");
		confirm();
		final StartManager start = AppHost.follow(main);
		// until polls because the list is only shown and filled after follow returns; it must be
		// both visible and hold exactly two rows.
		assertTrue(AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				return start.getListView().isShown() && start.getListView().getCount() == 2;
			}
		}));
		// With "" as default, both a removed key and an emptied value pass.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString("base_url", ""));
		assertNull(new Preferences(main).getSettingList()); // jdoe's choices go with his environment
	}
}
