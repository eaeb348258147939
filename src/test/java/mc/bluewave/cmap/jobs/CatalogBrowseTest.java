/*
 * Holds the launcher test and the helpers that the other catalog tests import statically. Every
 * helper ends in waitFor, which runs the main looper in small steps and polls a condition, so
 * screens that load asynchronously are read only once they are ready. content reads whatever
 * fragment is in the content frame. waitContent, hosted, web and list each wait for one more thing
 * on top of it. find and click locate a view by its text, reaching list rows through their
 * adapter.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.fragments.DashBoard_Fragment;
import mc.bluewave.cmap.fragments.HTML_Fragment;
import mc.bluewave.cmap.fragments.RichList_Fragment;
import mc.bluewave.cmap.fragments.managers.HostFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

/** Issue 8, jobs 1-7: browsing the catalog from the launcher and lists to its documents. */
@RunWith(RobolectricTestRunner.class)
public class CatalogBrowseTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** Job 1: the launcher shows its icons on pages with their indicator; an icon opens its document. */
	@Test
	public void launcherIconOpensItsDocument() throws Exception {
		Main_Entry main = AppHost.login("jdoe", "fleet123");
		DashBoard_Fragment launcher = (DashBoard_Fragment) content(main);
		ViewPager pager = (ViewPager) launcher.getView().findViewById(R.id.pager);
		assertTrue(pager.getAdapter().getCount() >= 1);
		assertTrue(launcher.getView().findViewById(R.id.indicator).isShown());
		click(pager, "Contact");
		WebView web = web(main, HTML_Fragment.class);
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("help_mobility/contact"));
	}

	// ------------------------------------------------------------------ shared steps (the other Catalog tests use them)

	static void waitFor(final Callable<Boolean> condition) throws Exception {
		// Each round sleeps at least 20 ms of real time, so at most about 3000 rounds fit in the
		// minute. At 50 ms per round, the looper's clock can advance up to about 150 seconds.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			// idleFor moves the looper's clock forward and runs whatever falls due, so delayed
			// posts and timers fire.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				// Only TRUE ends the wait; null, false or a runtime exception keeps it polling.
				if (Boolean.TRUE.equals(condition.call()))
					return;
			} catch (RuntimeException e) {
				// not there yet
			}
			// The real sleep gives threads outside the main looper time to progress.
			Thread.sleep(20);
		}
		throw new AssertionError("waited in vain");
	}

	static Fragment content(FragmentActivity a) {
		// Returns null when the frame is empty; callers that need a particular type go through
		// waitContent.
		return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static Fragment waitContent(final FragmentActivity a, final Class<?> type) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = content(a);
				// Both the type and a created view are required, since callers go on to read the
				// view.
				return type.isInstance(f) && f.getView() != null;
			}
		});
		return content(a);
	}

	/** The hosted activity of the screen shown (HTML, flip view...). */
	static Activity hosted(FragmentActivity a) throws Exception {
		// The cast holds because waitContent has already proved the type.
		final HostFragment host = (HostFragment) waitContent(a, HostFragment.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return host.getHostedActivity() != null;
			}
		});
		return host.getHostedActivity();
	}

	/** The web view of the HTML screen shown, once it has loaded something. */
	static WebView web(FragmentActivity a, Class<?> type) throws Exception {
		waitContent(a, type);
		// The web view is looked up in the hosted activity, not in the fragment, and the same view
		// is polled each round.
		final WebView web = (WebView) hosted(a).findViewById(R.id.web);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Either load path counts, since callers read one or the other.
				return shadowOf(web).getLastLoadedUrl() != null || shadowOf(web).getLastLoadDataWithBaseURL() != null;
			}
		});
		return web;
	}

	/** The list of the RichList screen shown, once it has rows. */
	static ListView list(FragmentActivity a) throws Exception {
		final RichList_Fragment f = (RichList_Fragment) waitContent(a, RichList_Fragment.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The child count counts laid-out rows, not adapter items, so this waits until the
				// list has been laid out.
				return f.getListView().getChildCount() > 0;
			}
		});
		return f.getListView();
	}

	/** The first shown text view whose text is the given one, under root; a list's rows are asked of its adapter. */
	static TextView find(View root, String text) {
		return find(root, text, true);
	}

	private static TextView find(View root, String text, boolean shown) {
		// shown is false inside adapter rows: a view fresh from getView is detached, and isShown
		// is always false for a view with no parent.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && (!shown || root.isShown()))
			return (TextView) root;
		// A ListView's children are only the rows laid out; asking the adapter reaches every item,
		// including those scrolled out of view.
		if (root instanceof ListView && ((ListView) root).getAdapter() != null) {
			ListView list = (ListView) root;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// A match here lies in a freshly built, detached row. click climbs its parents, so
				// the row or something inside it must carry a click listener.
				TextView t = find(list.getAdapter().getView(i, null, list), text, false);
				if (t != null)
					return t;
			}
		} else if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				// Other groups pass shown down unchanged, so text inside a hidden child is
				// skipped.
				TextView t = find(((ViewGroup) root).getChildAt(i), text, shown);
				if (t != null)
					return t;
			}
		return null;
	}

	/** The user's tap on the text (the nearest view around it that listens to taps). */
	static void click(final View root, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The Callable cannot hand out its result, so find is called again below.
				return find(root, text) != null;
			}
		});
		View v = find(root, text);
		// Climbs from the text view to the nearest ancestor with a click listener. If none has
		// one, the climb runs past the root and throws.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		// Runs whatever the click posted, so the caller sees its effects without another wait.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user's long press on the text: the finger goes down, stays a second and lifts. */
	static void longClick(final View root, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(root, text) != null;
			}
		});
		View v = find(root, text);
		while (!v.isLongClickable())
			v = (View) v.getParent();
		// Both events share the down time t and the local point (1,1).
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// One second of looper time is longer than the standard long-press timeout, so the posted
		// long-press check fires before the up event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
