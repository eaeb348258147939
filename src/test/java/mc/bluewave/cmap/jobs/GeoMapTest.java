/*
 * Checks the nearby map. The link opens Map_Fragment, and once the fix arrives, two markers, zoom
 * 12 and a circle around the device show. Panning and refresh rerun the search around the camera's
 * centre and replace the circle. The menu items switch the map type, traffic and buildings. Going
 * back and opening the map again without sending a fix must still let back leave it.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.location.GoogleMapActivity;
import mc.bluewave.cmap.fragments.location.Map_Fragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.KeyEvent;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;

/** Job 3: the home page's "Stations near me" link opens the map with the places found, refresh and the menu. */
@RunWith(RobolectricTestRunner.class)
public class GeoMapTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void showsThePlacesNearTheDeviceRefreshesAtTheMapCentreAndSwitchesLayers() throws Exception {
		GeoFlow.page(true);
		// categories 1 and brand 90 within 10 km of the device
		GeoFlow.tapLink("Stations near me");
		GoogleMap map = GeoFlow.mapWithPlaces(2);
		assertTrue(GeoFlow.content() instanceof Map_Fragment);
		assertEquals(List.of("Galp Avenida", "Repsol Alcantara"), GeoFlow.titles(map));
		// The camera zoom must be 12, and the circle must sit on the device's latitude with a
		// radius within 50 m of 5000.
		assertEquals(12f, map.getCameraPosition().zoom, 0.01);
		Circle circle = map.getCircles().get(0);
		assertEquals(GeoFlow.LAT, circle.getCenter().latitude, 1e-6);
		assertEquals(5000, circle.getRadius(), 50);

		// the user pans to Oeiras and refreshes: the search runs again around the map's centre
		GoogleMapActivity activity = GeoFlow.await(GoogleMapActivity.class);
		// Moves the camera only; refresh then reads the new centre from the map.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.6979, -9.3090), 12));
		activity.findViewById(R.id.refresh).performClick();
		AppHost.until(() -> GeoFlow.titles(map).contains("Galp Oeiras"));
		// within the visible region's diagonal (13 km): Alcantara, not Avenida (14.7 km away)
		assertEquals(List.of("Galp Oeiras", "Repsol Alcantara"), GeoFlow.titles(map));
		// Refresh replaces the old circle instead of adding a second one.
		assertEquals(1, map.getCircles().size());
		assertEquals(-9.3090, map.getCircles().get(0).getCenter().longitude, 1e-6);

		// the menu key opens the map's menu: satellite, traffic, buildings
		GeoFlow.main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// Item 101 toggles the map type: the first click gives satellite and the same item clicked
		// again gives normal.
		shadowOf(activity).clickMenuItem(101);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		shadowOf(activity).clickMenuItem(101);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
		// One click each turns traffic on (104) and buildings off (105).
		shadowOf(activity).clickMenuItem(104);
		assertTrue(map.isTrafficEnabled());
		shadowOf(activity).clickMenuItem(105);
		assertFalse(map.isBuildingsEnabled());

		// back to the page and to the map again, where no fix comes: the progress shows, and back still leaves the map
		GeoFlow.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The same wait page() uses, so tapLink finds the page's text again.
		assertTrue(AppHost.until(() -> GeoFlow.web() != null && shadowOf(GeoFlow.web()).getWebViewClient() != null && GeoFlow.html() != null));
		GeoFlow.tapLink("Stations near me");
		// mapWithPlaces is not called this time, so no fix arrives and the map is still waiting
		// when back is pressed.
		GeoFlow.await(GoogleMapActivity.class).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(AppHost.until(() -> !(GeoFlow.content() instanceof Map_Fragment)));
	}
}
