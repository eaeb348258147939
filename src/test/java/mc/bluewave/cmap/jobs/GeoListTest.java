/*
 * Checks the brands list. After the link, MapDataList_Activity lists two brands; All checks every
 * row and None clears them. Starting from All, a tap on row 0 unchecks the first brand, so Next
 * searches only the second and the map shows its one place.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.location.MapDataList_Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;

/** Job 2: the brands list with multiple choice (All, None, Search), then the map of the chosen brand. */
@RunWith(RobolectricTestRunner.class)
public class GeoListTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void choosesBrandsFromTheListAndShowsTheirPlaces() throws Exception {
		GeoFlow.page(true);
		GeoFlow.tapLink("Places by brand");
		MapDataList_Activity screen = GeoFlow.await(MapDataList_Activity.class);
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// The rows arrive after the screen opens, so the count is polled.
		AppHost.until(() -> list.getCount() == 2);
		assertEquals("[Galp, Repsol]", GeoFlow.rows(list));
		screen.findViewById(R.id.All).performClick();
		assertTrue(list.isItemChecked(0) && list.isItemChecked(1));
		screen.findViewById(R.id.None).performClick();
		assertFalse(list.isItemChecked(0) || list.isItemChecked(1));
		// All again, then Galp unchecked: only Repsol is searched
		screen.findViewById(R.id.All).performClick();
		// With every row checked, a tap on row 0 toggles just that row off in multiple choice.
		AppHost.tap(list, 0);
		screen.findViewById(R.id.Next).performClick();
		assertEquals("[Repsol Alcantara]", GeoFlow.titles(GeoFlow.mapWithPlaces(1)).toString());
	}
}
