/*
 * After a full login, checks the main screen. The catalog must be marked loaded, the content
 * fragment must be DashBoard_Fragment, the R.id.sculiste bar must be shown, and some text in the
 * window must read Vehicles.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static mc.bluewave.cmap.jobs.StartFlow.*;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.fragments.DashBoard_Fragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 7, job 4: the catalog and the start screen. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** The catalog is stored and the start screen is the user's launcher, with the title bar and the fast bar. */
	@Test
	public void startScreenIsTheLauncherWithTitleAndFastBar() throws Exception {
		Main_Entry main = AppHost.login("jdoe", "fleet123");
		// A fresh Items_Helper reads what the login stored, so this checks storage, not the
		// screen.
		assertTrue(new Items_Helper(main).isDataLoaded());
		assertTrue(content(main) instanceof DashBoard_Fragment);
		assertTrue(main.findViewById(R.id.sculiste).isShown());
		// Searching from the decor view covers the title bar as well as the content.
		assertTrue(texts(main.getWindow().getDecorView()).contains("Vehicles"));
	}
}
