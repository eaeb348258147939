package mc.bluewave.cmap.jobs;

import static mc.bluewave.cmap.jobs.CommandPages.contact;
import static mc.bluewave.cmap.jobs.CommandPages.main;
import static mc.bluewave.cmap.jobs.CommandPages.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import mc.bluewave.cmap.AppHost;
import mc.bluewave.cmap.activities.Main_Entry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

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
		IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.dm.zbar.android.scanner.ZBarScannerActivity", scan.intent.getComponent().getClassName());
		assertEquals(4, scan.requestCode);
		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "VAN-EE33FF"));
		assertTrue(AppHost.until(() -> AppHost.portal().getQrData().contains("VAN-EE33FF")));
		assertEquals("checkin", AppHost.portal().getPosted().get(0).get("reason"));
	}
}
