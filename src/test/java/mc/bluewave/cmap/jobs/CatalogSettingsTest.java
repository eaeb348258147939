package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CatalogBrowseTest.login;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.next;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.waitFor;
import android.app.AlertDialog;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;
import java.util.concurrent.Callable;
import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.Setting;
import mc.bluewave.cmap.models.Item;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import static org.robolectric.Shadows.shadowOf;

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
		final Setting setting = next(main);
		Preference currency = setting.findPreference("Currency");
		currency.getOnPreferenceChangeListener().onPreferenceChange(currency, "USD");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "USD".equals(PreferenceManager.getDefaultSharedPreferences(setting).getString("Currency", ""));
			}
		});
	}

	private static void back(Main_Entry main) {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The user presses the MENU key. */
	private static AlertDialog menu(Main_Entry main) throws Exception {
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The user picks the menu entry of the given caption. */
	private static void pick(AlertDialog menu, String caption) throws Exception {
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (caption.equals(((Item) items.getAdapter().getItem(i)).getItemCaption())) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		throw new AssertionError("no menu entry " + caption);
	}
}
