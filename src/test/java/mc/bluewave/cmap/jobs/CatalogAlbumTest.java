/*
 * Logs in, taps the launcher's Photos icon, and waits for the album fragment's grid adapter to
 * hold both photos. It then taps the second cell and checks that the viewer's pager holds the same
 * two photos and opens at index 1. The grid is taken as the album view's first child. The tap goes
 * through a cell built by the adapter, so that cell must carry its own click listener.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CatalogBrowseTest.click;
import static mc.bluewave.cmap.AppHost.login;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.waitContent;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.waitFor;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.fragments.Photo_Album_Fragment;
import mc.bluewave.cmap.fragments.Photo_Fragment;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertEquals;

/** Issue 8: Job 5: the album's grid, then the viewer at the chosen photo. */
@RunWith(RobolectricTestRunner.class)
public class CatalogAlbumTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** Job 5: the album's grid, then the viewer at the chosen photo. */
	@Test
	public void albumOpensTheViewerAtTheChosenPhoto() throws Exception {
		Main_Entry main = login("jdoe", "fleet123");
		click(main.findViewById(R.id.pager), "Photos");
		final GridView album = (GridView) ((ViewGroup) waitContent(main, Photo_Album_Fragment.class).getView()).getChildAt(0);
		// The adapter fills in asynchronously; waiting for a count of 2 before tapping makes
		// position 1 valid.
		waitFor(() -> album.getAdapter() != null && album.getAdapter().getCount() == 2);
		// the user taps the second photo, the van
		album.getAdapter().getView(1, null, album).performClick();
		final Photo_Fragment viewer = (Photo_Fragment) waitContent(main, Photo_Fragment.class);
		ViewPager pager = (ViewPager) viewer.getView().findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}
}
