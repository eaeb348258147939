/*
 * Checks the MENU-key dialog against the test portal for a logged-in main screen: StartFlow.menu
 * opens the dialog, its first adapter entry is read as an Item, and StartFlow.pick selects entries
 * by caption. The menu is opened afresh for Notifications, so each pick acts on its own dialog.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.AppHost.login;
import static mc.bluewave.cmap.jobs.StartFlow.menu;
import static mc.bluewave.cmap.jobs.StartFlow.pick;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.web;
import android.app.AlertDialog;
import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.Setting;
import mc.bluewave.cmap.fragments.HTML_Fragment;
import mc.bluewave.cmap.models.Item;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: Job 11: the MENU key shows about with the versions, and its entries open the settings and the notifications page. */
@RunWith(RobolectricTestRunner.class)
public class CatalogMenuTest {

	@BeforeClass
	public static void portal() throws Exception {
		// Called once for the class, before any login in its tests.
		AppHost.portal();
	}

	/** Job 11: the MENU key shows about with the versions, and its entries open the settings and the notifications page. */
	@Test
	public void appMenuShowsVersionsAndOpensItsScreens() throws Exception {
		Main_Entry main = login("jdoe", "fleet123");
		AlertDialog menu = menu(main);
		// Position 0 of the menu adapter must be the About entry, and the cast fails if the
		// adapter holds anything but Item.
		Item about = (Item) menu.getListView().getAdapter().getItem(0);
		assertEquals("About", about.getItemCaption());
		assertTrue(about.getItemDesc().contains("Application version"));
		pick(menu, "Settings");
		// Settings opens as a separate activity, so Robolectric records it as the next started
		// intent instead of showing it; only its class name is compared.
		assertEquals(Setting.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		pick(menu(main), "Notifications");
		// Notifications is shown through loadDataWithBaseURL in an HTML_Fragment's WebView, so the
		// heading is looked for in the last data loaded.
		assertTrue(shadowOf(web(main, HTML_Fragment.class)).getLastLoadDataWithBaseURL().data.contains("<h1>Notifications</h1>"));
	}
}
