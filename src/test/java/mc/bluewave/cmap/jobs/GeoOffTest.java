/*
 * Drives the place finder twice from the start page. First the active network is removed, and the
 * test expects a "No connection" toast and no map fragment. Then the saved network is put back,
 * and the test expects the map fragment and the GPS dialog, whose positive button must start the
 * location settings activity. The portal is set up once per class, and GeoFlow supplies the screen
 * helpers that both halves share.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.fragments.location.MapDataController_Fragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.TextView;

/** Job 6: with no connection, the message; with the location service off, the GPS dialog that leads to its settings. */
@RunWith(RobolectricTestRunner.class)
public class GeoOffTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void tellsOfNoConnectionAndAsksForGps() throws Exception {
		GeoFlow.page(false);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// The active network is kept before it is cleared so the second half can restore that same
		// object; without it the second tap would still see no connection.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		GeoFlow.tapLink("Find a place");
		assertEquals("No connection", ShadowToast.getTextOfLatestToast());
		assertFalse(GeoFlow.content() instanceof MapDataController_Fragment);

		// connected again, with the GPS off: the dialog, whose button opens the location settings
		shadowOf(cm).setActiveNetworkInfo(network);
		GeoFlow.tapLink("Find a place");
		// The map fragment alone is not enough: the dialog's message view must exist too, or the
		// lookups below could read an earlier dialog or get null.
		AppHost.until(() -> GeoFlow.content() instanceof MapDataController_Fragment
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg) != null);
		Dialog gps = ShadowDialog.getLatestDialog();
		assertTrue(gps.isShowing());
		assertEquals("Turn on GPS to find places near you", ((TextView) gps.findViewById(R.id.dialog_msg)).getText().toString().trim());
		gps.findViewById(R.id.positive).performClick();
		// Clicking the positive button must start an activity with the location settings action,
		// read as the next activity started from GeoFlow.main.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(GeoFlow.main).getNextStartedActivity().getAction());
	}
}
