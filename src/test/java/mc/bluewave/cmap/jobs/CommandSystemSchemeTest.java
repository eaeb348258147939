/*
 * Checks that a link outside the cmd: commands goes to the system: a tel: url becomes an
 * ACTION_VIEW intent started by Main_Entry, with the url unchanged as its data.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CommandPages.contact;
import static mc.bluewave.cmap.jobs.CommandPages.main;
import static mc.bluewave.cmap.jobs.CommandPages.page;
import static mc.bluewave.cmap.jobs.CommandPages.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import mc.bluewave.cmap.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.webkit.WebView;

/** an unknown scheme (tel:), tapped on jdoe's Contact page opened on his launcher (one run of the app). */
@RunWith(RobolectricTestRunner.class)
public class CommandSystemSchemeTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void otherSchemesGoToTheSystem() throws Exception {
		WebView web = contact();
		tap(web, "tel:+351210000000");
		// Read from Main_Entry's shadow, where the started intent is already recorded when tap
		// returns.
		Intent call = shadowOf(main(web)).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals("tel:+351210000000", call.getDataString());
	}
}
