/*
 * Taps the header view tagged language, waits for the pop-up list to hold two languages, and picks
 * the second. The choice then starts two activities in turn, each followed with AppHost.follow.
 * The last one is a Main_Entry whose fast bar must show the Portuguese label Índice; click fails
 * by timeout if it never appears.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CatalogBrowseTest.click;
import static mc.bluewave.cmap.AppHost.login;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.waitFor;
import android.app.Activity;
import android.widget.ListView;
import java.util.concurrent.Callable;
import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.contentloaders.LanguageUpdateLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 8: Job 13: the title bar's language pop-up switches to Portuguese, and the Portuguese labels show. */
@RunWith(RobolectricTestRunner.class)
public class CatalogLanguageTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** Job 13: the title bar's language pop-up switches to Portuguese, and the Portuguese labels show. */
	@Test
	public void languagePopUpSwitchesTheLabels() throws Exception {
		Main_Entry main = login("jdoe", "fleet123");
		main.findViewById(R.id.header).findViewWithTag("language").performClick();
		// The pop-up is reached through a static field of the loader, so the header click must
		// have built it first.
		final ListView languages = LanguageUpdateLoader.quickAction.getListView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return languages.getAdapter().getCount() == 2;
			}
		});
		// Position and id 1 pick the second row; the row view comes fresh from the adapter and
		// serves only as the clicked view.
		languages.performItemClick(languages.getAdapter().getView(1, null, languages), 1, 1);
		Activity account = AppHost.follow(main);
		Main_Entry again = AppHost.follow(account);
		click(again.findViewById(R.id.sculiste), "Índice");
	}
}
