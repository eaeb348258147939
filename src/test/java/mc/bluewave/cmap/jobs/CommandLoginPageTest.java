/*
 * Checks that cmd:login and cmd:mustupdateprofile each start an activity with a web page address
 * in its Item_URL extra. cmd:login must use CMAP_Application.WEB_PAGE_AUTH_URL with
 * loginPage=true. cmd:mustupdateprofile must open Main_Entry on updateprofile.asp under the
 * portal's base address.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CommandPages.contact;
import static mc.bluewave.cmap.jobs.CommandPages.main;
import static mc.bluewave.cmap.jobs.CommandPages.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.Main_Entry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.webkit.WebView;

/** cmd:login and cmd:mustupdateprofile, tapped on jdoe's Contact page opened on his launcher (one run of the app). */
@RunWith(RobolectricTestRunner.class)
public class CommandLoginPageTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void loginAndUpdateProfileOpenTheirWebPages() throws Exception {
		WebView web = contact();
		Main_Entry main = main(web);
		tap(web, "cmd:login{}");
		// getNextStartedActivity removes the intent it returns, so the second call below sees only
		// the profile intent.
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(CMAP_Application.WEB_PAGE_AUTH_URL, login.getStringExtra("Item_URL"));
		assertTrue(login.getBooleanExtra("loginPage", false));
		tap(web, "cmd:mustupdateprofile{}");
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(Main_Entry.class.getName(), profile.getComponent().getClassName());
		// The profile address is the portal's base address with updateprofile.asp appended.
		assertEquals(AppHost.portal().getUrl() + "updateprofile.asp", profile.getStringExtra("Item_URL"));
	}
}
