/*
 * Logs the test user in and checks two results of the portal's unread notifications: the title bar
 * badge must read "2", and the application's per-document list must sum to 2 with no document
 * above 1. Each condition is asserted on the result of AppHost.until with an anonymous Callable,
 * not read once.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.models.DocumentNotification;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.TextView;

/** After login the portal's unread count shows on the title bar's badge, and each document's count reaches the side menu. */
@RunWith(RobolectricTestRunner.class)
public class PushCountsTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void unreadCountsShowOnTheBadgeAndPerDocument() throws Exception {
		final Main_Entry main = AppHost.login("jdoe", "fleet123");
		// The portal counts two unread notifications for jdoe, on two documents.
		assertTrue(AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				TextView badge = (TextView) main.findViewById(R.id.title_notif);
				// Null is checked first because the badge view may not be in the layout yet.
				return badge != null && "2".equals(badge.getText().toString());
			}
		}));
		assertTrue(AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				if (CMAP_Application.mDocumentNotification == null)
					return false;
				int unread = 0;
				// Any document with more than one unread fails at once, so two unread on one
				// document cannot pass; the sum of 2 must come from two documents with 1 each.
				for (DocumentNotification d : CMAP_Application.mDocumentNotification)
					if (d.count > 1)
						return false;
					else
						unread += d.count;
				return unread == 2;
			}
		}));
	}
}
