/*
 * Goes from the home page link of one place to its map marker, its details card and the card's
 * buttons. A marker click shows the place menu, whose first child opens
 * LocationDescription_Fragment, and the card's fields are checked. The phone, mobile and e-mail
 * buttons must each start an intent, read through started(), and the site button must open the
 * address in an HTML_Fragment. Back returns to the card, and its Map button returns to
 * Map_Fragment. Both helpers and the tests read GeoFlow.main, which GeoFlow.page sets.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.location.GoogleMapActivity;
import mc.bluewave.cmap.fragments.HTML_Fragment;
import mc.bluewave.cmap.fragments.location.LocationDescription_Fragment;
import mc.bluewave.cmap.fragments.location.Map_Fragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/** Job 4: a place's details from its marker, the call, mobile, e-mail and site buttons, and back to the map. */
@RunWith(RobolectricTestRunner.class)
public class GeoDetailsTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void showsThePlaceAndItsButtonsStartTheirIntents() throws Exception {
		GeoFlow.page(true);
		GeoFlow.tapLink("Galp Avenida");
		// One marker is expected, so get(0) below is that place.
		GoogleMap map = GeoFlow.mapWithPlaces(1);
		GoogleMapActivity activity = GeoFlow.await(GoogleMapActivity.class);
		Marker galp = map.getMarkers().get(0);
		map.performMarkerClick(galp);
		ViewGroup menu = (ViewGroup) activity.findViewById(R.id.placeinfos_menu);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// The menu's first child is the entry that opens the details card.
		menu.getChildAt(0).performClick();
		AppHost.until(() -> GeoFlow.content() instanceof LocationDescription_Fragment);
		View card = GeoFlow.content().getView();
		assertEquals("Galp Avenida", text(card, R.id.location_name));
		assertEquals("Open 24/7", text(card, R.id.location_desc));
		assertEquals("Avenida da Republica 10", text(card, R.id.location_address));
		assertEquals("PT", text(card, R.id.location_country));
		assertEquals("Lisboa", text(card, R.id.location_city));
		assertEquals("1050-191", text(card, R.id.location_zipcode));

		card.findViewById(R.id.location_phone).performClick();
		assertEquals("tel:+351210000001", started().getDataString());
		card.findViewById(R.id.location_mphone).performClick();
		assertEquals("tel:+351910000001", started().getDataString());
		card.findViewById(R.id.location_email).performClick();
		Intent mail = started();
		// The address may come as an extra or in the intent's data, and either passes; the
		// intent's text is the failure message.
		assertTrue(mail.toString(), String.valueOf(mail.getExtras()).contains("avenida@galp.example")
				|| String.valueOf(mail.getData()).contains("avenida@galp.example"));
		card.findViewById(R.id.location_site).performClick();
		AppHost.until(() -> GeoFlow.content() instanceof HTML_Fragment);
		// The site opens inside the app: the fragment's Item_URL argument holds the address, and
		// no intent is started.
		assertEquals("https://galp.example", GeoFlow.content().getArguments().getString("Item_URL"));

		// back to the card, then its Map button back to the map
		GeoFlow.main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		AppHost.until(() -> GeoFlow.content() instanceof LocationDescription_Fragment);
		GeoFlow.content().getView().findViewById(R.id.map).performClick();
		AppHost.until(() -> GeoFlow.content() instanceof Map_Fragment);
		assertTrue(GeoFlow.content() instanceof Map_Fragment);
	}

	/**
	 * Reads a TextView's text under root; the cast fails if the id is another kind of view.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Pops the next started intent and, for a chooser, returns the intent it wraps, so callers
	 * check the real target either way; null passes through when nothing was started.
	 */
	private static Intent started() {
		Intent i = shadowOf(GeoFlow.main).getNextStartedActivity();
		if (i != null && Intent.ACTION_CHOOSER.equals(i.getAction()))
			i = i.getParcelableExtra(Intent.EXTRA_INTENT);
		return i;
	}
}
