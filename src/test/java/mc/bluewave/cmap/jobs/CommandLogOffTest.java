/*
 * Checks that cmd:logoff is refused offline and asks before logging out online. The active network
 * is saved, cleared to null on the ConnectivityManager shadow, and put back after the offline
 * attempt. Online, confirming the dialog must start StartManager with LogIn=true.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CommandPages.contact;
import static mc.bluewave.cmap.jobs.CommandPages.dialog;
import static mc.bluewave.cmap.jobs.CommandPages.main;
import static mc.bluewave.cmap.jobs.CommandPages.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.webkit.WebView;

/** cmd:logoff, tapped on jdoe's Contact page opened on his launcher (one run of the app). */
@RunWith(RobolectricTestRunner.class)
public class CommandLogOffTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void logOffAsksAndLogsOutOnlyOnline() throws Exception {
		WebView web = contact();
		Main_Entry main = main(web);
		// offline the command is refused, as the app menu's Sign out is
		ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is kept so that the same one can be restored after the offline pass.
		NetworkInfo on = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		// If the offline tap showed a dialog, it would replace this one as the latest, and the
		// assertSame below would fail.
		Dialog before = ShadowDialog.getLatestDialog();
		tap(web, "cmd:logoff{}");
		// The refusal is shown only as a toast.
		assertEquals("No connection", ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog());
		shadowOf(net).setActiveNetworkInfo(on);
		tap(web, "cmd:logoff{}");
		Dialog ask = dialog();
		ask.findViewById(R.id.positive).performClick();
		// The confirmed log off starts StartManager; the test checks only the LogIn=true extra,
		// not what that screen does with it.
		Intent out = shadowOf(main).getNextStartedActivity();
		assertEquals(StartManager.class.getName(), out.getComponent().getClassName());
		assertTrue(out.getBooleanExtra("LogIn", false));
	}
}
