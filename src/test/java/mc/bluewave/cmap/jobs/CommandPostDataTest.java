/*
 * Checks cmd:postdata from the Contact page: each tapped command posts its url and query to the
 * portal and toasts the outcome. The first post must show the url under _path, the query pair as a
 * field and the $MOBILE_ID param replaced by a value. The second shows that malformed pairs are
 * skipped, and the third, sent to another address, must toast the error. The portal keeps posts in
 * order, so get(0) and get(1) depend on the order of the taps.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CommandPages.contact;
import static mc.bluewave.cmap.jobs.CommandPages.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import mc.bluewave.cmap.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.webkit.WebView;

/** cmd:postdata, tapped on jdoe's Contact page opened on his launcher (one run of the app). */
@RunWith(RobolectricTestRunner.class)
public class CommandPostDataTest {

	@BeforeClass
	public static void portal() throws Exception {
		// Runs before the test so the portal exists at sign-in; the test later reads posts back
		// through the same call.
		AppHost.portal();
	}

	@Test
	public void postDataPostsTheQueryOrTellsTheError() throws Exception {
		WebView web = contact();
		tap(web, "cmd:postdata{\"url\":\"postdata.asp\",\"querystring\":\"form=contact\",\"params\":{\"device\":\"$MOBILE_ID\"}}");
		assertTrue(AppHost.until(() -> "Data sent".equals(ShadowToast.getTextOfLatestToast())));
		Map<String, String> form = AppHost.portal().getPosted().get(0);
		assertEquals("postdata.asp", form.get("_path"));
		assertEquals("contact", form.get("form"));
		// The device param must arrive, and its value must no longer hold the $ of the
		// placeholder.
		assertTrue(form.containsKey("device") && !form.get("device").contains("$"));
		// a flag with no value, an empty pair and empty params still post the query
		tap(web, "cmd:postdata{\"url\":\"postdata.asp\",\"querystring\":\"form=urgent&&copy\",\"params\":{}}");
		// Waits on the count, not on the toast, because the latest toast still reads "Data sent"
		// from the first post.
		assertTrue(AppHost.until(() -> AppHost.portal().getPosted().size() == 2));
		assertEquals("urgent", AppHost.portal().getPosted().get(1).get("form"));
		// An absolute url on the local host bypasses the portal, so this post fails and only the
		// error toast can end the wait.
		tap(web, "cmd:postdata{\"url\":\"http://127.0.0.1:1/postdata.asp\",\"querystring\":\"form=contact\"}");
		assertTrue(AppHost.until(() -> "The data could not be sent".equals(ShadowToast.getTextOfLatestToast())));
	}
}
