/*
 * Delivers pushed messages straight to GCMIntentService and checks the system notification it
 * posts: its text, its auto-cancel flag and the intent that opening it starts. With the app in
 * front, that intent targets Main_Entry with the notifications page URL, and starting Main_Entry
 * from it must load a page that holds a known message. With another app's task on top, it targets
 * StartManager with the Push flag set. Login and deliverGcm run first, so the service intents that
 * the login started are handled before any message.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.concurrent.Callable;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.StartManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalneno.pt.GCMIntentService;

/** A pushed message shows a system notification; opening it opens the notifications page. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void messageNotifiesAndOpeningItShowsTheNotificationsPage() throws Exception {
		AppHost.login("jdoe", "fleet123");
		Context app = RuntimeEnvironment.getApplication();
		PushRegistrationTest.deliverGcm();

		// App in front: the notification opens the notifications page in Main_Entry.
		Intent open = push(app, "The April fuel report is ready.");
		assertEquals(Main_Entry.class.getName(), open.getComponent().getClassName());
		assertEquals(CMAP_Application.PUSH_NOTIFS, open.getStringExtra("Item_URL"));
		// The activity is built from the notification's own intent, as a tap would start it, so
		// the page it loads comes from the Item_URL extra.
		final Main_Entry page = Robolectric.buildActivity(Main_Entry.class, open).setup().get();
		assertTrue(AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				// The WebView is searched for in the whole window. The last loadDataWithBaseURL
				// data is turned into a string, or "null" when nothing was loaded, before the text
				// check.
				WebView web = web(page.getWindow().getDecorView());
				return web != null && String.valueOf(shadowOf(web).getLastLoadDataWithBaseURL() == null ? null
						: shadowOf(web).getLastLoadDataWithBaseURL().data).contains("The van EE-33-FF joined the fleet.");
			}
		}));

		// App closed (another app in front): the notification goes through StartManager with the Push flag.
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		// A single running task whose top activity is the launcher makes the app look closed to
		// any code that reads the running tasks.
		other.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
		Intent closed = push(app, "News");
		assertEquals(StartManager.class.getName(), closed.getComponent().getClassName());
		assertTrue(closed.getBooleanExtra("Push", false));
	}

	/** The push service hands the app a message; returns what opening the notification starts. */
	private static Intent push(Context app, String message) {
		// The intent carries the push receive action and the message extra, and it names
		// GCMIntentService, so the service receives it in the form the push service would send.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
		intent.setClassName(app, GCMIntentService.class.getName());
		// onHandleIntent is called directly on a created service, so the notification is posted
		// before it is read below.
		Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
		// Notification id 0 is read, so both pushes rely on the service posting under that id; the
		// second read sees the "News" notification.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertNotNull(n);
		assertEquals(message, shadowOf(n).getContentText());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// The saved intent behind the pending content intent is what a tap on the notification
		// would start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/**
	 * Depth-first search: returns the view itself when it is a WebView, otherwise the first
	 * WebView among its children in order, or null.
	 */
	private static WebView web(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = web(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}
}
