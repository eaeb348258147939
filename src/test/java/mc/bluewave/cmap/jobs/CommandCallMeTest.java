/*
 * Checks cmd:callme in two passes. Without a SIM line number the confirmation box opens empty and
 * is cancelled; with a line number set on the TelephonyManager shadow, the confirmed number is
 * posted. The command's params use placeholders that the app fills from the device, so the posted
 * form must carry the line number and the language code. The portal records each post, and the
 * test reads the first.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CommandPages.contact;
import static mc.bluewave.cmap.jobs.CommandPages.dialog;
import static mc.bluewave.cmap.jobs.CommandPages.tap;
import static mc.bluewave.cmap.jobs.CommandPages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;

/** cmd:callme, tapped on jdoe's Contact page opened on his launcher (one run of the app). */
@RunWith(RobolectricTestRunner.class)
public class CommandCallMeTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void callMePostsTheConfirmedPhoneNumber() throws Exception {
		WebView web = contact();
		// a SIM with no line number: the number is asked for in an empty box; the user cancels
		tap(web, "cmd:callme{\"url\":\"callme.asp\",\"params\":{\"phone\":\"$MOBILE_NUMBER\"},\"confirmphonenumber\":true}");
		Dialog empty = dialog();
		// The box is empty because the TelephonyManager shadow has no line number yet.
		assertEquals("", ((EditText) empty.findViewById(R.id.dialog_edit)).getText().toString());
		// Cancelling must post nothing, which the later check for exactly one post confirms.
		empty.findViewById(R.id.negative).performClick();
		// The line number is set only after the first pass, so the second tap fills the phone
		// placeholder with it.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+351910000001");
		tap(web, "cmd:callme{\"url\":\"callme.asp\",\"params\":{\"phone\":\"$MOBILE_NUMBER\",\"lang\":\"$MOBILE_LANGUAGE\"},\"confirmphonenumber\":true}");
		Dialog ask = dialog();
		// The dialog's text is compared after trimming.
		assertEquals("Call me back", text(ask).trim());
		ask.findViewById(R.id.positive).performClick();
		// One post and the success toast are polled together; a post from the cancelled pass would
		// make the size 2 and fail.
		assertTrue(AppHost.until(() -> AppHost.portal().getPosted().size() == 1 && "Data sent".equals(ShadowToast.getTextOfLatestToast())));
		Map<String, String> form = AppHost.portal().getPosted().get(0);
		// _path holds the posted page's path, taken from the command's url field.
		assertEquals("callme.asp", form.get("_path"));
		assertEquals("+351910000001", form.get("phone"));
		// The language placeholder is filled as EN here.
		assertEquals("EN", form.get("lang"));
	}
}
