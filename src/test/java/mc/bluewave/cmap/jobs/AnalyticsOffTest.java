/*
 * Logs in against the portal's unchanged data and waits until the application has flagged the home
 * page as tagged. It then checks that the static tagger field is still null, so with analytics off
 * no tagger is built even once the home page is shown.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.analytics.XitiTagger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Analytics disabled in the configuration (the shared data): the home page is seen, and no tagger is ever set up. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsOffTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void disabledAnalyticsSendsNothing() throws Exception {
		AppHost.login("jdoe", "fleet123");
		assertTrue(AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				return CMAP_Application.isHomeTagSent;
			}
		}));
		// This is checked only after the home flag is set, so the null cannot be a tagger that
		// simply has not been built yet.
		assertNull(XitiTagger.mAttag);
	}
}
