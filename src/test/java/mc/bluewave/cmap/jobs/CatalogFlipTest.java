package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CatalogBrowseTest.click;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.login;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.hosted;
import android.support.v4.view.ViewPager;
import android.view.View;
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
		FlipView_Activity flip = (FlipView_Activity) hosted(main);
		ViewPager pager = (ViewPager) flip.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(flip.findViewById(R.id.indicator).getVisibility() == View.VISIBLE);
		System.out.println("CATFLIP " + ((mc.bluewave.cmap.adapters.FlipDirAdapter) pager.getAdapter()).getFragments());
	}
}
