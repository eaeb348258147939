/*
 * Checks that cmd:launchCatalogItem opens the named catalog item in a new page and passes the
 * command's params along. After the tap, page(main(web)) gives the page now shown, which must be a
 * different WebView from the Contact page.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CommandPages.contact;
import static mc.bluewave.cmap.jobs.CommandPages.main;
import static mc.bluewave.cmap.jobs.CommandPages.page;
import static mc.bluewave.cmap.jobs.CommandPages.tap;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import mc.bluewave.cmap.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.webkit.WebView;

/** cmd:launchCatalogItem, tapped on jdoe's Contact page opened on his launcher (one run of the app). */
@RunWith(RobolectricTestRunner.class)
public class CommandLaunchItemTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void launchCatalogItemOpensTheItemWithTheQuery() throws Exception {
		WebView web = contact();
		// The params object holds one pair, from=contact, which must end up in the loaded address.
		tap(web, "cmd:launchCatalogItem{\"url\":\"fleet_mobility/more/policy\",\"params\":{\"from\":\"contact\"}}");
		WebView next = page(main(web));
		assertNotSame(web, next);
		// Only the end of the loaded address is checked, the item path followed by &from=contact,
		// so the portal prefix does not matter.
		assertTrue(shadowOf(next).getLastLoadedUrl().endsWith("fleet_mobility/more/policy&from=contact"));
	}
}
