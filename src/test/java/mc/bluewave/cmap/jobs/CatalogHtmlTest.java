/*
 * Opens the Contact document from the fast bar and waits until its web view has loaded a URL. It
 * checks that the URL ends with the document's path and that the cookie manager holds a cookie for
 * it.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CatalogBrowseTest.click;
import static mc.bluewave.cmap.AppHost.login;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.web;
import android.webkit.CookieManager;
import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.fragments.HTML_Fragment;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: Job 3, online: a document is loaded from the portal with the session's cookie. */
@RunWith(RobolectricTestRunner.class)
public class CatalogHtmlTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** Job 3, online: a document is loaded from the portal with the session's cookie. */
	@Test
	public void htmlDocumentLoadsOnlineWithTheSessionCookie() throws Exception {
		Main_Entry main = login("jdoe", "fleet123");
		click(main.findViewById(R.id.sculiste), "Contact");
		String url = shadowOf(web(main, HTML_Fragment.class)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("help_mobility/contact"));
		// getCookie returns null when no cookie is stored for the URL, so a non-null value means a
		// cookie matching this address was set.
		assertNotNull(CookieManager.getInstance().getCookie(url));
	}
}
