/*
 * Picks the first country and its second environment on the start screen, with no login typed. It
 * then checks that the main screen shows a RichList_Fragment as content and that the stored user
 * is anonymous.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static mc.bluewave.cmap.jobs.StartFlow.*;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.StartManager;
import mc.bluewave.cmap.fragments.RichList_Fragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 7, jobs 3 and 4: the public user, and the start screen the configuration names. */
@RunWith(RobolectricTestRunner.class)
public class StartPublicTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** In the public Test environment the public user comes in, to the index list its configuration names. */
	@Test
	public void publicUserStartsOnTheIndexOfItsEnvironment() throws Exception {
		StartManager start = AppHost.start();
		AppHost.tap(start.getListView(), 0);
		// Row 1 here picks the second environment; row 0 would lead to the login dialog instead.
		AppHost.tap(start.getListView(), 1);
		// Two hops lead from the start screen to the main screen; the screen in between is not
		// asserted.
		Main_Entry main = AppHost.follow(AppHost.follow(start));
		assertTrue(content(main) instanceof RichList_Fragment);
		assertEquals("anonymous", storedUser(main).getUserName());
	}
}
