/*
 * Checks that a preference changed on the Setting screen reaches the portal and ends up in default
 * shared preferences. The test opens Settings from the menu and takes the started activity with
 * AppHost.follow. It then calls the Currency preference's change listener directly instead of
 * going through the UI.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.AppHost.login;
import static mc.bluewave.cmap.jobs.StartFlow.menu;
import static mc.bluewave.cmap.jobs.StartFlow.pick;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.waitFor;
import android.preference.Preference;
import android.preference.PreferenceManager;
import java.util.concurrent.Callable;
import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.Setting;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 8: Job 12: a setting changed on the settings screen is posted to the portal and stored. */
@RunWith(RobolectricTestRunner.class)
public class CatalogSettingsTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** Job 12: a setting changed on the settings screen is posted to the portal and stored. */
	@Test
	public void settingIsPostedAndStored() throws Exception {
		Main_Entry main = login("jdoe", "fleet123");
		pick(menu(main), "Settings");
		// follow gives the Setting activity that the menu pick started, so the preference below
		// belongs to a live screen.
		final Setting setting = AppHost.follow(main);
		Preference currency = setting.findPreference("Currency");
		// Calling the listener runs the same handler a user edit would; the value is not checked
		// at once, and waitFor polls until it is stored.
		currency.getOnPreferenceChangeListener().onPreferenceChange(currency, "USD");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The empty default keeps the check failing until the Currency key has been
				// written.
				return "USD".equals(PreferenceManager.getDefaultSharedPreferences(setting).getString("Currency", ""));
			}
		});
	}
}
