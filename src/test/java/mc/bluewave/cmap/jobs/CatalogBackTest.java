/*
 * Drives the screens down to the photo viewer, then sends Back three times. After each Back it
 * waits for the previous content fragment: album, then launcher. The third Back, at the launcher,
 * raises a confirmation dialog, and tapping its positive button must finish the activity. Each
 * wait uses the shared content-frame helpers, so a Back that leaves the wrong fragment on screen
 * fails by timeout rather than by an assertion.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CatalogBrowseTest.click;
import static mc.bluewave.cmap.AppHost.login;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.waitContent;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.waitFor;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.fragments.DashBoard_Fragment;
import mc.bluewave.cmap.fragments.Photo_Album_Fragment;
import mc.bluewave.cmap.fragments.Photo_Fragment;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import static org.junit.Assert.assertTrue;

/** Issue 8: Job 15: Back pops each screen in turn; at the root it asks to leave the app. */
@RunWith(RobolectricTestRunner.class)
public class CatalogBackTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** Job 15: Back pops each screen in turn; at the root it asks to leave the app. */
	@Test
	public void backPopsEachScreenThenLeavesAtTheRoot() throws Exception {
		Main_Entry main = login("jdoe", "fleet123");
		click(main.findViewById(R.id.pager), "Photos");
		final GridView album = (GridView) ((ViewGroup) waitContent(main, Photo_Album_Fragment.class).getView()).getChildAt(0);
		waitFor(() -> album.getAdapter() != null && album.getAdapter().getCount() == 2);
		album.getAdapter().getView(1, null, album).performClick();
		waitContent(main, Photo_Fragment.class);
		back(main);
		waitContent(main, Photo_Album_Fragment.class);
		back(main);
		waitContent(main, DashBoard_Fragment.class);
		back(main);
		// getLatestDialog returns the dialog the last Back raised; if none was shown, this line
		// throws.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		assertTrue(main.isFinishing());
	}

	private static void back(Main_Entry main) {
		// Calls the activity's key handler directly with only a down event, so this relies on
		// Main_Entry acting on the down event.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
