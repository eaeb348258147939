/*
 * Taps the News icon and takes the activity hosted in the content frame as the flip view. It
 * checks that the pager has two pages and a visible indicator, with an HTML page followed by a
 * photo page. It then sets the application's static refresh flag and drives pause and resume by
 * hand, after which the adapter must still hold two fragments. The static flag is left set when
 * the test ends.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CatalogBrowseTest.click;
import static mc.bluewave.cmap.AppHost.login;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.hosted;
import android.app.Instrumentation;
import android.support.v4.view.ViewPager;
import mc.bluewave.cmap.activities.CMAP_Application;
import android.support.v4.app.Fragment;
import android.view.View;
import java.util.List;
import mc.bluewave.cmap.adapters.FlipDirAdapter;
import mc.bluewave.cmap.fragments.HTML_Fragment;
import mc.bluewave.cmap.fragments.Photo_Fragment;
import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.FlipView_Activity;
import mc.bluewave.cmap.activities.Main_Entry;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 8: Job 4: a folder's documents in a flip view, each page the document's own screen. */
@RunWith(RobolectricTestRunner.class)
public class CatalogFlipTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** Job 4: a folder's documents in a flip view, each page the document's own screen. */
	@Test
	public void flipViewPagesAreTheFolderDocuments() throws Exception {
		Main_Entry main = login("jdoe", "fleet123");
		click(main.findViewById(R.id.pager), "News");
		// hosted waits for the host fragment and its activity; the cast fails if the icon opened
		// another kind of screen.
		FlipView_Activity flip = (FlipView_Activity) hosted(main);
		ViewPager pager = (ViewPager) flip.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(flip.findViewById(R.id.indicator).getVisibility() == View.VISIBLE);
		// each page is its document's own screen: the page, then the photo
		List<Fragment> pages = ((FlipDirAdapter) pager.getAdapter()).getFragments();
		assertTrue(pages.get(0) instanceof HTML_Fragment && pages.get(1) instanceof Photo_Fragment);
		// a renewed session rebuilds the pages when the screen comes back: each takes its old page's place
		CMAP_Application.shouldRefreshFlipViewAfterSession = true;
		new Instrumentation().callActivityOnPause(flip);
		new Instrumentation().callActivityOnResume(flip);
		// Only the count is checked after the rebuild, not the page types.
		assertEquals(2, ((FlipDirAdapter) pager.getAdapter()).getFragments().size());
	}
}
