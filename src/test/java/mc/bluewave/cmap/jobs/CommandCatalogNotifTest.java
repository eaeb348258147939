/*
 * Checks that cmd:refreshcatalognotif reloads the document notification counts held in
 * CMAP_Application.mDocumentNotification. The test waits for the fuel report to show one unread
 * and opens the notifications page, which the portal treats as reading them. It lets the main
 * looper run for two seconds, taps the command and waits for the count to reach zero. fuel() reads
 * the shared static list and returns -1 while the list is null or has no fuel entry, so the waits
 * keep polling.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CommandPages.tap;
import static mc.bluewave.cmap.jobs.CommandPages.web;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.models.DocumentNotification;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.webkit.WebView;

/** cmd:refreshcatalognotif, tapped on jdoe's notifications page (one run of the app). */
@RunWith(RobolectricTestRunner.class)
public class CommandCatalogNotifTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** jdoe reads his notifications (the portal marks them read); the page's command reloads the document counts. */
	@Test
	public void refreshCatalogNotifReloadsTheCounts() throws Exception {
		final Main_Entry main = AppHost.login("jdoe", "fleet123");
		// The counts load after login, so this waits instead of asserting at once.
		assertTrue(AppHost.until(() -> fuel() == 1));
		main.findViewById(R.id.title_notif).performClick();
		// web(main) may be null until the page's fragment exists; the second condition waits for
		// content to load into it.
		assertTrue(AppHost.until(() -> web(main) != null && shadowOf(web(main)).getLastLoadDataWithBaseURL() != null));
		WebView web = web(main);
		// Two seconds of main-looper time let pending work from opening the page run before the
		// command is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		tap(web, "cmd:refreshcatalognotif{}");
		assertTrue(AppHost.until(() -> fuel() == 0));
	}

	/** The unread count that the app holds for the fuel report. */
	private static int fuel() {
		// Linear search by document id; the first match's count is returned.
		if (CMAP_Application.mDocumentNotification != null)
			for (DocumentNotification n : CMAP_Application.mDocumentNotification)
				if (n.documentId.equals("fleet_mobility/fuel"))
					return n.count;
		return -1;
	}
}
