/*
 * Takes the fast bar from the main screen once and taps three of its items in turn. After each tap
 * it waits for the content frame to show the index list, then the launcher, then an HTML document.
 * The Vehicles document is checked through the data it loaded with a base URL, not a URL, by
 * looking for EE-33-FF in that data.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CatalogBrowseTest.click;
import static mc.bluewave.cmap.AppHost.login;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.waitContent;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.web;
import android.view.View;
import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.fragments.DashBoard_Fragment;
import mc.bluewave.cmap.fragments.HTML_Fragment;
import mc.bluewave.cmap.fragments.RichList_Fragment;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: Job 8: the fast bar's Index, Launcher and document items open their screens. */
@RunWith(RobolectricTestRunner.class)
public class CatalogFastBarTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** Job 8: the fast bar's Index, Launcher and document items open their screens. */
	@Test
	public void fastBarOpensItsScreens() throws Exception {
		Main_Entry main = login("jdoe", "fleet123");
		// The same bar view is reused for all three taps while the content frame changes beneath
		// it.
		View bar = main.findViewById(R.id.sculiste);
		click(bar, "Index");
		waitContent(main, RichList_Fragment.class);
		click(bar, "Launcher");
		waitContent(main, DashBoard_Fragment.class);
		click(bar, "Vehicles");
		assertTrue(shadowOf(web(main, HTML_Fragment.class)).getLastLoadDataWithBaseURL().data.contains("EE-33-FF"));
	}
}
