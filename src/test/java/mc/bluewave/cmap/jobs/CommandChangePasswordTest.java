/*
 * Checks that cmd:mustchangepassword ends the main screen and leads to a password change at the
 * portal. After the tap, the main activity is finishing, and AppHost.follow gives the started
 * activity, whose intent carries password=true. Its dialog is filled with the current password,
 * the new one and its confirmation. Signing in must then leave the portal holding the new password
 * for the user.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CommandPages.contact;
import static mc.bluewave.cmap.jobs.CommandPages.main;
import static mc.bluewave.cmap.jobs.CommandPages.tap;
import static org.junit.Assert.assertTrue;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.Main_Entry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.webkit.WebView;

/** cmd:mustchangepassword, tapped on jdoe's Contact page opened on his launcher (one run of the app). */
@RunWith(RobolectricTestRunner.class)
public class CommandChangePasswordTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void mustChangePasswordChangesItAtThePortal() throws Exception {
		WebView web = contact();
		Main_Entry main = main(web);
		tap(web, "cmd:mustchangepassword{}");
		// isFinishing is already true right after the tap, so the command finishes the activity
		// before tap returns.
		assertTrue(main.isFinishing());
		Activity splash = AppHost.follow(main);
		assertTrue(splash.getIntent().getBooleanExtra("password", false));
		// The dialog may show after the activity starts, so this waits for one; the wait is not
		// asserted, and the next line takes the latest dialog either way.
		AppHost.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) d.findViewById(mc.bluewave.cmap.R.id.loggin)).setText("fleet123");
		((android.widget.EditText) d.findViewById(mc.bluewave.cmap.R.id.passwd)).setText("fleet456");
		((android.widget.EditText) d.findViewById(mc.bluewave.cmap.R.id.confirm)).setText("fleet456");
		// Signing in sends the change, and the portal's stored password is polled because it
		// updates after the click.
		d.findViewById(mc.bluewave.cmap.R.id.Signin).performClick();
		assertTrue(AppHost.until(() -> "fleet456".equals(AppHost.portal().getPassword("jdoe"))));
	}
}
