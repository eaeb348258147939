/*
 * Opens change-password from the main screen's menu and fills its form three times. A wrong old
 * password and a mismatched confirmation must each show their own message. Only the right change
 * must reach both the portal and the app's stored password. change fills whichever dialog is
 * latest, so it is only called once the form has opened.
 */
package mc.bluewave.cmap.jobs;

import static org.junit.Assert.*;
import static mc.bluewave.cmap.jobs.StartFlow.*;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.Splash;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.widget.EditText;

/** Issue 7, job 5: change password from the app menu. */
@RunWith(RobolectricTestRunner.class)
public class StartPasswordTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	/** A wrong old password and a differing confirmation are refused; a right change is posted and stored. */
	@Test
	public void changePasswordRefusesMistakesAndStoresTheNewOne() throws Exception {
		Main_Entry main = AppHost.login("jdoe", "fleet123");
		menu(main, "Password");
		// The menu entry is expected to start a Splash activity; the form is then found as the
		// latest dialog.
		assertTrue(AppHost.follow(main) instanceof Splash);
		change("nope", "fleet456", "fleet456");
		assertTrue(dialogShows("The old password is required"));
		change("fleet123", "fleet456", "fleet789");
		assertTrue(dialogShows("The passwords do not match"));
		change("fleet123", "fleet456", "fleet456");
		// The change is awaited with until rather than asserted at once. The portal's copy is
		// checked first, then the app's own stored password.
		assertTrue(AppHost.until(() -> "fleet456".equals(AppHost.portal().getPassword("jdoe"))));
		assertTrue(AppHost.until(() -> "fleet456".equals(stored(main, "password"))));
	}

	/** The user fills the change-password form (old, new, confirmation) and saves. */
	static void change(String old, String pwd, String confirm) {
		// The old password goes in R.id.loggin, the new one in passwd and the confirmation in
		// confirm; Signin then saves.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.loggin)).setText(old);
		((EditText) d.findViewById(R.id.passwd)).setText(pwd);
		((EditText) d.findViewById(R.id.confirm)).setText(confirm);
		d.findViewById(R.id.Signin).performClick();
	}
}
