/*
 * Checks directions to a place. After its marker is clicked, travel_more shows the travel modes
 * and walking asks for a route, which comes back as one polyline from the device's fix to the
 * place. The directions button then opens DirectionList_Fragment with the route's total distance,
 * duration and two steps. The wait needs both the polyline and an enabled directions button,
 * because the button is clicked next.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.location.GoogleMapActivity;
import mc.bluewave.cmap.fragments.location.DirectionList_Fragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

/** Job 5: directions to a place by a chosen mode, drawn on the map, and their list of steps. */
@RunWith(RobolectricTestRunner.class)
public class GeoDirectionsTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void drawsTheWalkingRouteAndListsItsSteps() throws Exception {
		GeoFlow.page(true);
		GeoFlow.tapLink("Repsol Alcantara");
		final GoogleMap map = GeoFlow.mapWithPlaces(1);
		GoogleMapActivity activity = GeoFlow.await(GoogleMapActivity.class);
		map.performMarkerClick(map.getMarkers().get(0));
		activity.findViewById(R.id.travel_more).performClick();
		activity.findViewById(R.id.walking).performClick();
		AppHost.until(() -> map.getPolylines().size() == 1 && activity.findViewById(R.id.directions).isEnabled());
		List<LatLng> route = map.getPolylines().get(0).getPoints();
		// The route starts at the device's fix from GeoFlow, within 1e-5 degrees.
		assertEquals(GeoFlow.LAT, route.get(0).latitude, 1e-5);
		assertEquals(GeoFlow.LNG, route.get(0).longitude, 1e-5);
		// The route ends at the place's coordinates.
		assertEquals(38.7060, route.get(route.size() - 1).latitude, 1e-5);
		assertEquals(-9.1770, route.get(route.size() - 1).longitude, 1e-5);

		activity.findViewById(R.id.directions).performClick();
		AppHost.until(() -> GeoFlow.content() instanceof DirectionList_Fragment);
		View list = GeoFlow.content().getView();
		// 2.2 km north-south then 2.3 km east-west at 5 km/h
		assertEquals("4.5 km", ((TextView) list.findViewById(R.id.roadDistance)).getText().toString());
		// 4.5 km at 5 km/h takes 0.9 h, which is 54 minutes.
		assertEquals("54 mins", ((TextView) list.findViewById(R.id.roadDuration)).getText().toString());
		// Two rows, one for each leg of the route.
		assertEquals(2, ((ListView) list.findViewById(android.R.id.list)).getCount());
	}
}
