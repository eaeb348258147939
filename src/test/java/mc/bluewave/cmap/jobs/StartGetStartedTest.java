/*
 * Chooses the second environment, opens Authentication from the menu and signs in. The get-started
 * page must then open in an HTML fragment whose URL ends in help_mobility/contact. Pausing and
 * resuming the activity and then idling the main looper must leave the same fragment in place, so
 * the page is not opened a second time.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.StartFlow.content;
import static mc.bluewave.cmap.jobs.StartFlow.menu;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.StartManager;
import mc.bluewave.cmap.fragments.HTML_Fragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

/** Issue 7, job 10: the get-started document of the Test environment. */
@RunWith(RobolectricTestRunner.class)
public class StartGetStartedTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** The public user signs in as jdoe from the app menu: the get-started document opens, and only once. */
	@Test
	public void getStartedDocumentOpensOnce() throws Exception {
		StartManager start = AppHost.start();
		AppHost.tap(start.getListView(), 0);
		// Row 1 picks the second environment, after row 0 opened the list.
		AppHost.tap(start.getListView(), 1);
		Main_Entry main = AppHost.follow(AppHost.follow(start));
		menu(main, "Authentication");
		Activity account = AppHost.follow(main);
		AppHost.signIn("jdoe", "fleet123");
		final Main_Entry entry = AppHost.follow(account);
		// Both the HTML fragment and its WebView are awaited before the page is read.
		assertTrue(AppHost.until(() -> content(entry) instanceof HTML_Fragment && CommandPages.web(entry) != null));
		WebView web = CommandPages.page(entry);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("help_mobility/contact"));
		Fragment shown = content(entry);
		new Instrumentation().callActivityOnPause(entry);
		new Instrumentation().callActivityOnResume(entry);
		shadowOf(Looper.getMainLooper()).idle();
		// assertSame checks identity, so a new fragment showing the same page would still fail.
		assertSame(shown, content(entry));
	}
}
