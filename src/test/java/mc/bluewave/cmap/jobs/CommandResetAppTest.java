/*
 * Checks cmd:resetApp: the tap asks for confirmation in the app's dialog, the positive button
 * starts StartManager, and that screen, built from the restart intent, must end up listing two
 * entries.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CommandPages.contact;
import static mc.bluewave.cmap.jobs.CommandPages.dialog;
import static mc.bluewave.cmap.jobs.CommandPages.main;
import static mc.bluewave.cmap.jobs.CommandPages.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.StartManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

/** cmd:resetApp, tapped on jdoe's Contact page opened on his launcher (one run of the app). */
@RunWith(RobolectricTestRunner.class)
public class CommandResetAppTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void resetWipesAndRestartsForAUserWithTheRight() throws Exception {
		WebView web = contact();
		Main_Entry main = main(web);
		tap(web, "cmd:resetApp{}");
		// dialog() waits for the app's own dialog and fails if none shows.
		Dialog ask = dialog();
		ask.findViewById(R.id.positive).performClick();
		// Started intents are only recorded, not launched, so the restart is read here and built
		// by hand on the next lines.
		Intent restart = shadowOf(main).getNextStartedActivity();
		assertEquals(StartManager.class.getName(), restart.getComponent().getClassName());
		StartManager start = org.robolectric.Robolectric.buildActivity(StartManager.class, restart).setup().get();
		// The list fills after setup, so its count is polled instead of read once.
		assertTrue(AppHost.until(() -> start.getListView().getCount() == 2));
	}
}
