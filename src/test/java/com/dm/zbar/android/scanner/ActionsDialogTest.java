package com.dm.zbar.android.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

/** The scanned-code dialog, built from the pinned resources of the first commit's R. */
@RunWith(RobolectricTestRunner.class)
public class ActionsDialogTest {

	@Test
	public void showsTheCodeAndHandsItOnOrCancels() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] scanned = new String[1];
		final boolean[] cancelled = new boolean[1];
		ActionsDialog dialog = new ActionsDialog(activity, "QR-42", 64) {
			public void onShow() {
			}

			public void onCancelClicked() {
				cancelled[0] = true;
			}

			public void onScanClicked(String qr, int infoType) {
				scanned[0] = qr + "/" + infoType;
			}
		};
		dialog.show();
		assertEquals("QR-42", ((TextView) dialog.findViewById(R.id.qrText)).getText().toString());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		dialog.findViewById(R.id.btScan).performClick();
		assertEquals("QR-42/64", scanned[0]);
		dialog.findViewById(R.id.btCancel).performClick();
		assertEquals(true, cancelled[0]);
		assertFalse(dialog.isShowing());
	}
}
