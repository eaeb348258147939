/*
 * Opens the side menu from the header's menu button and checks its contents, a badge count and its
 * pull-to-refresh. The side panel is the ActionsContentView beside the header, and its first child
 * is the PullToRefreshScrollView that holds the user, Home, the categories and their documents.
 * Reading the notifications page lets the portal mark them read; pulling the menu then reloads the
 * counts, and waitFor polls until the refresh ends and the badge is hidden. The private pull
 * helper drives the gesture with raw touch events.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CatalogBrowseTest.find;
import static mc.bluewave.cmap.AppHost.login;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.waitFor;
import static mc.bluewave.cmap.jobs.CatalogBrowseTest.web;
import shared.ui.actionscontentview.ActionsContentView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import android.view.ViewGroup;
import android.widget.TextView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.util.concurrent.Callable;
import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.fragments.HTML_Fragment;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Issue 8: job 9, the side menu: the user, Home, the categories with their documents and badges; pull to refresh reloads the counts. */
@RunWith(RobolectricTestRunner.class)
public class CatalogSideMenuTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/**
	 * The menu button is pressed again before the notifications title is tapped, and once more
	 * before the pull is made.
	 */
	@Test
	public void sideMenuShowsCategoriesWithBadgesAndRefreshesThem() throws Exception {
		Main_Entry main = login("jdoe", "fleet123");
		View header = main.findViewById(R.id.header);
		header.findViewWithTag("menu").performClick();
		// Child 1 of the header's parent is taken as the side panel; a layout that moves it breaks
		// this cast.
		final ActionsContentView side = (ActionsContentView) ((ViewGroup) header.getParent()).getChildAt(1);
		assertTrue(side.isActionsShown());
		final PullToRefreshScrollView scroll = (PullToRefreshScrollView) side.getActionsContainer().getChildAt(0);
		assertNotNull(find(scroll, "JOHN DOE"));
		assertNotNull(find(scroll, "Home"));
		assertNotNull(find(scroll, "REPORTS"));
		// A document row is found by a tag made from its id, and its badge is the notif view
		// inside that row; the fuel report starts with one unread notification.
		final View fuel = scroll.findViewWithTag("fleet_mobility_fuel");
		assertEquals("1", ((TextView) fuel.findViewById(R.id.notif)).getText().toString());
		// The user reads the notifications page (the portal marks them read), then pulls the menu down.
		header.findViewWithTag("menu").performClick();
		main.findViewById(R.id.title_notif).performClick();
		// The notifications page must have opened before the pull, so the reloaded counts reflect
		// it being read.
		web(main, HTML_Fragment.class);
		header.findViewWithTag("menu").performClick();
		pull(scroll);
		// the counts come again: the read report has no badge any more
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !scroll.isRefreshing() && fuel.findViewById(R.id.notif).getVisibility() != View.VISIBLE;
			}
		});
		// the category's documents are kept under its caption, where a style update looks for them
		assertNotNull(scroll.findViewWithTag("Reports_wrapper"));
	}

	/** The user's finger pulls the menu down from its top and lets go. */
	private static void pull(final View view) throws Exception {
		// the menu shows: it has its size
		waitFor(new Callable<Boolean>() {
			// Waiting for a non-zero height ensures the panel has been laid out before it is
			// touched.
			public Boolean call() {
				return view.getHeight() > 0;
			}
		});
		// All events share the down time t, and each move advances the event time by 10 ms.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// The finger moves from y=10 to y=810 in 20 px steps: 40 moves (30, 50, ..., 810), 800 px
		// in all.
		for (int y = 30; y <= 810; y += 20)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, 50, y, 0));
		// The UP event comes 10 ms after the last move and at the same point, which releases the
		// pull.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 50, 810, 0));
	}
}
