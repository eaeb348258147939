/*
 * Logs in and opens the Index list so the catalog is fetched. The test then cuts the network and
 * opens the fleet summary, whose page must load data containing the criteria heading. It skips
 * open and sets main itself, using CatalogBrowseTest's click and list helpers with ReportFlow's
 * page.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CatalogBrowseTest.click;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.list;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

/** Job 5: offline, the report that the catalog download cached (it asks no criteria) opens from the cache. */
@RunWith(RobolectricTestRunner.class)
public class ReportOfflineTest extends ReportFlow {

	@Test
	public void offlineTheCachedReportOpensFromTheCache() throws Exception {
		main = AppHost.login("jdoe", "fleet123");
		click(main.findViewById(R.id.sculiste), "Index");
		// list(main) runs once while the network is still up, before the active network is
		// removed.
		list(main);
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(list(main), "Fleet summary");
		WebView web = page();
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Criteria:"));
	}
}
