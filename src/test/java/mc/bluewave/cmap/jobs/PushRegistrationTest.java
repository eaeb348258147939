/*
 * Checks push registration end to end. After login, the GCM intents the app started are handed to
 * GCMIntentService. The registration id must then look like a GCM id and reach the portal for the
 * user. Unticking the push preference in Settings and delivering again must clear the id and the
 * server-registered flag. PushMessageTest also uses deliverGcm.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.Setting;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.jalneno.pt.GCMIntentService;

/** Push registration: after login the app registers with GCM and posts the id to the portal; Settings unregisters. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** The device's push service: the intents the app's GCM calls start reach GCMIntentService. */
	static void deliverGcm() {
		Intent intent;
		// Drains every service start queued on the application, in order. Only starts aimed at
		// GCMIntentService are run, each at once with a freshly created service; the rest are
		// dropped.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (GCMIntentService.class.getName().equals(intent.getComponent().getClassName())) {
				Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
			}
		}
	}

	@Test
	public void loginRegistersAndPostsTheTokenThenSettingsUnregisters() throws Exception {
		final PortalServer portal = AppHost.portal();
		final Main_Entry main = AppHost.login("jdoe", "fleet123");
		final Context app = RuntimeEnvironment.getApplication();
		deliverGcm();
		final String id = GCMRegistrar.getRegistrationId(app);
		// The id is passed as the message, so a failure shows the value that was received.
		assertTrue(id, id.startsWith("APA91"));
		// The portal's stored token for the user is compared with the id through AppHost.until,
		// not read once.
		assertTrue(AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				return id.equals(portal.getPushToken("jdoe"));
			}
		}));

		// Menu key → Settings → the push check box, which shows the registration, unticked.
		StartFlow.menu(main, "Settings");
		Setting setting = AppHost.follow(main);
		ListView list = setting.getListView();
		// -1 marks that no preference has the key registerpush; when the key is found, the loop
		// also asserts that the check box is ticked.
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object p = list.getAdapter().getItem(i);
			if (p instanceof Preference && "registerpush".equals(((Preference) p).getKey())) {
				row = i;
				assertTrue(((android.preference.CheckBoxPreference) p).isChecked());
			}
		}
		AppHost.tap(list, row);
		// The unregister intents that the tap starts take effect only once delivered, so the empty
		// id and the cleared server flag are checked after this call.
		deliverGcm();
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
	}
}
