/*
 * Checks cmd:goToStartPage: the tap starts a new Main_Entry with the type extra "Launcher" and
 * finishes the current one. Only the started intent is inspected; the new Main_Entry is never
 * built.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CommandPages.contact;
import static mc.bluewave.cmap.jobs.CommandPages.main;
import static mc.bluewave.cmap.jobs.CommandPages.page;
import static mc.bluewave.cmap.jobs.CommandPages.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.Main_Entry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.webkit.WebView;

/** cmd:goToStartPage, tapped on jdoe's Contact page opened on his launcher (one run of the app). */
@RunWith(RobolectricTestRunner.class)
public class CommandStartPageTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void goToStartPageOpensTheStartScreen() throws Exception {
		WebView web = contact();
		Main_Entry main = main(web);
		tap(web, "cmd:goToStartPage{}");
		// tap already idled the looper, so the intent is recorded by the time it is read here.
		Intent start = shadowOf(main).getNextStartedActivity();
		assertEquals(Main_Entry.class.getName(), start.getComponent().getClassName());
		assertEquals("Launcher", start.getStringExtra("type"));
		assertTrue(main.isFinishing());
	}
}
