/*
 * Shared steps for the geolocation tests, all working through the static main, which page sets and
 * the other helpers read, so page must run first in each test. page signs in, grants location
 * permissions, sets the GPS provider and its last fix, clicks the launcher grid's first tile and
 * waits until that page's WebView has a client and text. tapLink finds a link in that text and
 * hands its href to the WebViewClient. await waits for the hosted activity, and mapWithPlaces
 * waits for the map to listen for locations, sends it the fix and waits for the markers. The
 * remaining helpers read fragments, list rows and marker titles back.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.location.GoogleMapActivity;
import mc.bluewave.cmap.fragments.managers.HostFragment;

import org.robolectric.RuntimeEnvironment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

/** The geolocation jobs' shared steps: the home page after the start, the device's location, the map screen. */
final class GeoFlow {

	/** Where the device is: Lisbon, Marques de Pombal. */
	static final double LAT = 38.7253, LNG = -9.1500;

	/**
	 * Set by page and read by every other helper and by the tests; it keeps its value from one
	 * call of page until the next.
	 */
	static Main_Entry main;

	private GeoFlow() {
	}

	/** The start as jdoe to the Vehicles page (the launcher's first tile); the device's GPS is on or off. */
	static Main_Entry page(boolean gps) throws Exception {
		main = AppHost.login("jdoe", "fleet123");
		Context app = RuntimeEnvironment.getApplication();
		// Granted before the tile is clicked, so the permissions are already in place when the
		// page and its maps open.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With gps false the provider is off, yet the same fix is still stored as the last known
		// location.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix());
		GridView grid = find(main.findViewById(R.id.content_frame), GridView.class);
		// getView(0, null, grid) builds a fresh view for the first tile and clicks it, so the
		// click works only through a listener the adapter sets in getView.
		grid.getAdapter().getView(0, null, grid).performClick();
		AppHost.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// html() must give text so tapLink has something to search; the earlier checks
				// keep it from running on a null WebView.
				return web() != null && shadowOf(web()).getWebViewClient() != null && html() != null;
			}
		});
		return main;
	}

	/**
	 * Depth first: the view itself, then each child in order; returns the first match, or null.
	 */
	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}

	/** The page the WebView shows. */
	static String html() throws Exception {
		WebView w = web();
		// Content loaded as data with a base url is read from the shadow; otherwise the page is
		// fetched again from its url.
		if (shadowOf(w).getLastLoadDataWithBaseURL() != null)
			return shadowOf(w).getLastLoadDataWithBaseURL().data;
		String url = shadowOf(w).getLastLoadedUrl();
		if (url == null)
			return null;
		// The \A delimiter makes the Scanner return the whole stream as one token; an empty stream
		// gives "".
		Scanner in = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
		return in.hasNext() ? in.next() : "";
	}

	static Location fix() {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(LAT);
		l.setLongitude(LNG);
		// The time is set to the current clock, so each fix is as recent as the call.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** The fragment Main_Entry shows. */
	static Fragment content() {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The activity the shown fragment hosts (null when it hosts none). */
	static Activity hosted() {
		Fragment f = content();
		// Null for a fragment that is not a HostFragment, or one that hosts no activity yet.
		return f instanceof HostFragment ? ((HostFragment) f).getHostedActivity() : null;
	}

	static WebView web() {
		Activity a = hosted();
		// Null while nothing is hosted; the cast assumes the view with id web is a WebView.
		return a == null ? null : (WebView) a.findViewById(R.id.web);
	}

	/** The browser hands the page's link with the given text to the page's WebViewClient, as a tap on it would. */
	static void tapLink(String text) throws Exception {
		// Needs a single-quoted href directly before the text, e.g. <a
		// href='near.asp?r=1'>Stations near me</a> gives near.asp?r=1; a double-quoted href or
		// markup around the text does not match, and Pattern.quote keeps the text's characters
		// literal.
		Matcher m = Pattern.compile("href='([^']*)'>" + Pattern.quote(text) + "<").matcher(html());
		// Fails with the link text as the message when no link matches.
		assertTrue(text, m.find());
		WebView w = web();
		// Unlike CommandPages.tap, this does not idle the looper, so callers wait for the result
		// themselves.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, m.group(1));
	}

	/** Waits for the shown fragment to host an activity of the given class. */
	static <T extends Activity> T await(final Class<T> type) throws Exception {
		AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				// isInstance(null) is false, so the wait continues while nothing is hosted.
				return type.isInstance(hosted());
			}
		});
		return type.cast(hosted());
	}

	static GoogleMap map(GoogleMapActivity activity) {
		// The map fragment with id map lives in the map activity's own fragment manager, not in
		// main's.
		return ((SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.map))
				.getMap();
	}

	/** The map screen once the device's fix reached it and the places found came in as markers. */
	static GoogleMap mapWithPlaces(final int markers) throws Exception {
		GoogleMapActivity activity = await(GoogleMapActivity.class);
		final GoogleMap map = map(activity);
		final LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.LOCATION_SERVICE);
		AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				// The fix is simulated only after a listener has registered, otherwise no one
				// would receive it.
				return !shadowOf(lm).getLocationUpdateListeners().isEmpty();
			}
		});
		shadowOf(lm).simulateLocation(fix());
		AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				// Exact equality, so more markers than expected also keeps the wait going.
				return map.getMarkers().size() == markers;
			}
		});
		return map;
	}

	/** The markers' titles, sorted. */
	static List<String> titles(GoogleMap map) {
		List<String> t = new ArrayList<String>();
		for (Marker m : map.getMarkers())
			t.add(m.getTitle());
		// Sorted, so comparisons do not depend on the order in which markers were added.
		Collections.sort(t);
		return t;
	}

	/** The rows a list shows. */
	static String rows(ListView list) {
		List<Object> r = new ArrayList<Object>();
		for (int i = 0; i < list.getCount(); i++)
			r.add(list.getItemAtPosition(i));
		return r.toString();
	}
}
