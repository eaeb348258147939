/*
 * Checks cmd:readqrcode: with a camera present, the tap starts the scanner activity for a result
 * with request code 4. The scanner shows each decoded code in a dialog whose Cancel resumes
 * scanning and whose Scan returns the code. That result, handed back to Main_Entry, must post the
 * text to the portal along with the command's query. Nothing launches the scanner by itself, so it
 * is built from the started intent, and its result is delivered by hand.
 */
package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CommandPages.contact;
import static mc.bluewave.cmap.jobs.CommandPages.main;
import static mc.bluewave.cmap.jobs.CommandPages.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.Main_Entry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dm.zbar.android.scanner.R;
import com.dm.zbar.android.scanner.ZBarScannerActivity;

/** cmd:readqrcode, tapped on jdoe's Contact page opened on his launcher (one run of the app). */
@RunWith(RobolectricTestRunner.class)
public class CommandQrCodeTest {

	@BeforeClass
	public static void portal() throws Exception {
		AppHost.portal();
	}

	@Test
	public void readQrCodePostsTheScannedText() throws Exception {
		WebView web = contact();
		// the device has a rear camera
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		tap(web, "cmd:readqrcode{\"url\":\"qrcode.asp\",\"querystring\":\"reason=checkin\"}");
		Main_Entry main = main(web);
		// Pops the intent the command started; its request code is what links the later result to
		// this command.
		IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.dm.zbar.android.scanner.ZBarScannerActivity", scan.intent.getComponent().getClassName());
		assertEquals(4, scan.requestCode);
		// the scanner shows each decoded code; Cancel goes on scanning, Scan returns the code
		ZBarScannerActivity scanner = Robolectric.buildActivity(ZBarScannerActivity.class, scan.intent).setup().get();
		// onScanned is called directly in place of the camera decoding a code.
		scanner.onScanned("CAR-AA11BB", 64);
		ShadowDialog.getLatestDialog().findViewById(R.id.btCancel).performClick();
		// Cancel on the first code leaves the scanner running, so only the second code can be
		// returned.
		assertFalse(scanner.isFinishing());
		scanner.onScanned("VAN-EE33FF", 64);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals("VAN-EE33FF", ((TextView) shown.findViewById(R.id.qrText)).getText().toString());
		shown.findViewById(R.id.btScan).performClick();
		assertTrue(scanner.isFinishing());
		// Hands the scanner's own result code and intent to Main_Entry, as the system would when
		// the scanner finishes.
		shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertTrue(AppHost.until(() -> AppHost.portal().getQrData().contains("VAN-EE33FF")));
		// The post also carries the command's querystring pair as a field.
		assertEquals("checkin", AppHost.portal().getPosted().get(0).get("reason"));
	}
}
