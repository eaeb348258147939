/*
 * Checks that a document opens with no network, from the cache built when the catalog was
 * downloaded at login. The test logs in while online and then clears the active network on
 * Robolectric's ConnectivityManager shadow. It taps a fast bar entry by caption and polls the
 * HTML_Fragment's WebView until it has loaded data.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CatalogBrowseTest.click;
import static mc.bluewave.cmap.AppHost.login;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.waitFor;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.web;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import java.util.concurrent.Callable;
import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.fragments.HTML_Fragment;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: Job 3, offline: a cached document shows from the cache that the catalog download built. */
@RunWith(RobolectricTestRunner.class)
public class CatalogOfflineTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** Job 3, offline: a cached document shows from the cache that the catalog download built. */
	@Test
	public void cachedDocumentShowsOffline() throws Exception {
		Main_Entry main = login("jdoe", "fleet123");
		// A null active network is what the app sees as offline; it is set after login, so the
		// catalog download during login still happens.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(main.findViewById(R.id.sculiste), "Vehicles");
		final WebView web = web(main, HTML_Fragment.class);
		// Loading is not immediate, so waitFor polls until the WebView has received data before
		// its content is read.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(web).getLastLoadDataWithBaseURL() != null;
			}
		});
		// The expected text comes from the cached document, so finding it shows the page was built
		// without the network.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("EE-33-FF"));
	}
}
