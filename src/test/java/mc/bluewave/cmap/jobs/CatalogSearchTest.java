/*
 * Drives the search path: a second Main_Entry is built from an ACTION_SEARCH intent that carries
 * the query, and its list is searched by caption for documents at two depths of the catalog. The
 * same query must then be the first row of the search suggestions provider. That row is polled
 * because it may be stored after the results show.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CatalogBrowseTest.content;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.find;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.list;
import static mc.bluewave.cmap.AppHost.login;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.waitFor;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import java.util.concurrent.Callable;
import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.Main_Entry;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertNotNull;

/** Issue 8: Job 14: the search intent lists the matching documents of every level and keeps the query as a suggestion. */
@RunWith(RobolectricTestRunner.class)
public class CatalogSearchTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** Job 14: the search intent lists the matching documents of every level and keeps the query as a suggestion. */
	@Test
	public void searchListsMatchesOfEveryLevelAndKeepsTheQuery() throws Exception {
		Main_Entry main = login("jdoe", "fleet123");
		// The intent carries ACTION_SEARCH and SearchManager.QUERY as the platform's search would
		// send them; the login above has already downloaded the catalog being searched.
		Intent search = new Intent(main, Main_Entry.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "fuel");
		// setup() runs the activity through create, start and resume, so the search intent is
		// handled before the list is read.
		Main_Entry results = Robolectric.buildActivity(Main_Entry.class, search).setup().get();
		ListView list = list(results);
		// the report in Fleet, and the policy a level below, in Fleet / More
		assertNotNull(find(list, "Fuel report"));
		// Both matches must be present, the second one from a level below the first.
		assertNotNull(find(list, "Fuel policy"));
		// The provider is queried through the first activity's content resolver.
		final Activity a = main;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Cursor c = a.getContentResolver().query(Uri.parse("content://com.jalneno.pt.SearchProvider/suggestions"), null, null, null, null);
				// Passes only when the cursor exists, has a row, and the query column of its first
				// row is the searched word; a missing provider or an empty table keeps waitFor
				// polling.
				return c != null && c.moveToFirst() && c.getString(c.getColumnIndex("query")).equals("fuel");
			}
		});
	}
}
