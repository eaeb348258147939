/*
 * Walks the tabbed place search. After the find link, the test waits for two tabs and checks the
 * category and brand lists, then moves the distance slider. It then picks a category and a
 * sub-category with Next and expects the map with the matching places. The class swaps in empty
 * shadows for TabHost and TabSpec so the widgets' own code runs, and GeoFlow supplies the
 * navigation, list and map helpers.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.assertEquals;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.location.MapDataTab_Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

/** Job 1: the tabs screen: categories, brands, the distance slider; a category, Search, a sub-category, the map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GeoTabsTest.AndroidTabHost.class, GeoTabsTest.AndroidTabSpec.class })
public class GeoTabsTest {

	/**
	 * The device's own TabHost and TabSpec: Robolectric's ShadowTabHost tells the listener of a change on a host with
	 * no tabs, and keeps its tabs through clearAllTabs.
	 */
	@Implements(TabHost.class)
	public static class AndroidTabHost extends ShadowViewGroup {
	}

	// An empty shadow for TabSpec pairs with the TabHost one, so tab specs also run their own code
	// instead of Robolectric's default shadow.
	@Implements(TabHost.TabSpec.class)
	public static class AndroidTabSpec {
	}

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void choosesACategoryThenASubCategoryAndShowsItsPlaces() throws Exception {
		GeoFlow.page(true);
		GeoFlow.tapLink("Find a place");
		MapDataTab_Activity tabs = GeoFlow.await(MapDataTab_Activity.class);
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		// The lists are read only after the tab widget holds both tabs; until then a list could
		// still be empty.
		AppHost.until(() -> host.getTabWidget().getTabCount() == 2);
		ListView cats = (ListView) tabs.findViewById(R.id.catlist);
		assertEquals("[Fuel stations, Garages]", GeoFlow.rows(cats));
		host.setCurrentTab(1);
		assertEquals("[Galp, Repsol]", GeoFlow.rows((ListView) tabs.findViewById(R.id.taglist)));
		host.setCurrentTab(0);
		// the configuration's bounds 1..50 km, the midpoint to start with
		SeekBar slider = (SeekBar) tabs.findViewById(R.id.slider);
		// A maximum of 49 fits the bounds when progress p means p + 1 km. Progress 19 shows 20 Km,
		// and the starting 25 Km is progress 24.
		assertEquals(49, slider.getMax());
		assertEquals("25 Km", ((TextView) tabs.findViewById(R.id.rayon_value)).getText().toString());
		slider.setProgress(19);
		assertEquals("20 Km", ((TextView) tabs.findViewById(R.id.rayon_value)).getText().toString());

		// Row 0 is selected before Next, and the same list then shows that category's
		// sub-categories; a second row 0 and Next lead to the map.
		AppHost.tap(cats, 0);
		tabs.findViewById(R.id.Next).performClick();
		assertEquals("[Diesel, Electric charging]", GeoFlow.rows(cats));
		AppHost.tap(cats, 0);
		tabs.findViewById(R.id.Next).performClick();
		// diesel within 20 km: Avenida and Oeiras (13.8 km away)
		assertEquals("[Galp Avenida, Galp Oeiras]", GeoFlow.titles(GeoFlow.mapWithPlaces(2)).toString());
	}
}
