/*
 * Opens the index from the fast bar and checks that a folder description is listed. It
 * long-presses the Vehicles row and checks that the content fragment is still the same object.
 * Then it opens the More folder and checks that its list holds Fuel policy but not Budget. Each
 * list is fetched again with list(main), because opening a folder replaces the content fragment.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CatalogBrowseTest.click;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.content;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.find;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.list;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.longClick;
import static mc.bluewave.cmap.AppHost.login;
import android.support.v4.app.Fragment;
import android.view.View;
import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.Main_Entry;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** Issue 8: Job 2: the index lists the folders with descriptions; a folder opens the next level; an item the user's tags hide is left out. */
@RunWith(RobolectricTestRunner.class)
public class CatalogListTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** Job 2: the index lists the folders with descriptions; a folder opens the next level; an item the user's tags hide is left out. */
	@Test
	public void listsOpenLevelByLevelAndHideWhatTheUserMayNotSee() throws Exception {
		Main_Entry main = login("jdoe", "fleet123");
		click(main.findViewById(R.id.sculiste), "Index");
		View list = list(main);
		assertNotNull(find(list, "The fleet today"));
		// a long press on a row offers its shortcut and leaves the list shown
		Fragment index = content(main);
		// The long press searches only the first laid-out row, so Vehicles must be in that row.
		longClick(list(main).getChildAt(0), "Vehicles");
		assertSame(index, content(main));
		click(list, "More");
		list = list(main);
		assertNotNull(find(list, "Fuel policy"));
		// find also searches adapter rows that are not on screen, so a null here covers the whole
		// list.
		assertNull(find(list, "Budget"));
	}
}
