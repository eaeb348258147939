/*
 * Runs a search for My to get a results screen, taps its My account row, and expects the next
 * started activity to be the account screen. After signing in, the test waits for that screen to
 * finish and then resumes the results screen by hand. Only then does it check that the HTML
 * fragment loaded the account document. The resume is driven by the test itself, so the check must
 * come after it.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CatalogBrowseTest.click;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.list;
import static mc.bluewave.cmap.AppHost.login;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.waitFor;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.web;
import android.app.Activity;
import android.app.Instrumentation;
import android.app.SearchManager;
import android.content.Intent;
import java.util.concurrent.Callable;
import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.UserAccount_Activity;
import mc.bluewave.cmap.fragments.HTML_Fragment;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: Job 7: a document with an authenticate rule asks for a login first and opens after it. */
@RunWith(RobolectricTestRunner.class)
public class CatalogAuthDocTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** Job 7: a document with an authenticate rule asks for a login first and opens after it. */
	@Test
	public void authenticatedDocumentOpensAfterLogin() throws Exception {
		Main_Entry main = login("jdoe", "fleet123");
		Intent search = new Intent(main, Main_Entry.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "My");
		// This is a separate Main_Entry built from the search intent; the one returned by login
		// stays behind it.
		Main_Entry results = Robolectric.buildActivity(Main_Entry.class, search).setup().get();
		click(list(results), "My account");
		Activity account = AppHost.follow(results);
		assertTrue(account instanceof UserAccount_Activity);
		AppHost.signIn("jdoe", "fleet123");
		final Activity a = account;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		// The login screen is gone: the results screen is in front again.
		new Instrumentation().callActivityOnResume(results);
		String url = shadowOf(web(results, HTML_Fragment.class)).getLastLoadedUrl();
		// The URL is passed as the message, so a failure shows what was loaded instead.
		assertTrue(url, url.endsWith("help_mobility/account"));
	}
}
