package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CommandPages.contact;
import static mc.bluewave.cmap.jobs.CommandPages.page;
import static mc.bluewave.cmap.jobs.CommandPages.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.models.DocumentNotification;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.webkit.WebView;

/** cmd:refreshcatalognotif, tapped on jdoe's Contact page opened on his launcher (one run of the app). */
@RunWith(RobolectricTestRunner.class)
public class CommandCatalogNotifTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void refreshCatalogNotifReloadsTheCounts() throws Exception {
		WebView web = contact();
		CMAP_Application.mDocumentNotification = null;
		tap(web, "cmd:refreshcatalognotif{}");
		assertTrue(AppHost.until(() -> CMAP_Application.mDocumentNotification != null));
		int fuel = 0;
		for (DocumentNotification n : CMAP_Application.mDocumentNotification)
			if (n.documentId.equals("fleet_mobility/fuel"))
				fuel = n.count;
		assertEquals(1, fuel);
	}
}
