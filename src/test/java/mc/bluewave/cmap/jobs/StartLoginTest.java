/*
 * Logs in with the test account's right password and reads back what the login left stored. That
 * covers the user with its right, tag and language, the settings and language lists, the login
 * name in the default shared preferences, and the password.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static mc.bluewave.cmap.jobs.StartFlow.*;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.models.User;

import android.preference.PreferenceManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 7, job 3: the classic login. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** The account context (user, rights, tags, language), the settings lists, the languages and the login are stored. */
	@Test
	public void classicLoginStoresTheAccountContext() throws Exception {
		Main_Entry main = AppHost.login("jdoe", "fleet123");
		// storedUser and stored come from the statically imported StartFlow and read the stored
		// values through the main screen as context.
		User user = storedUser(main);
		assertEquals("jdoe", user.getUserName());
		assertTrue(user._HasRight("CMAP_ResetEnvironment_Access"));
		assertTrue(user._HasTag("FLEET_MANAGER"));
		assertEquals("en-gb", user.getLanguage().getCCO_ID());
		assertTrue(stored(main, "settings").contains("EUR"));
		assertTrue(stored(main, "languages").contains("pt-pt"));
		// The login name sits under the key "loggin" as spelled; a missing key would give the
		// default "" and fail.
		assertEquals("jdoe", PreferenceManager.getDefaultSharedPreferences(main).getString("loggin", ""));
		assertEquals("fleet123", stored(main, "password"));
	}
}
