// Stand-in for ZBarScanner's camera scan screen: there is no camera decoder here, so a decoded code is handed to
// onScanned and shown in ActionsDialog; it answers as the real one, SCAN_RESULT on RESULT_OK, ERROR_INFO on RESULT_CANCELED.
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class ZBarScannerActivity extends Activity {

	public static final String SCAN_MODES = "SCAN_MODES";
	public static final String SCAN_RESULT = "SCAN_RESULT";
	public static final String SCAN_RESULT_TYPE = "SCAN_RESULT_TYPE";
	public static final String ERROR_INFO = "ERROR_INFO";

	/** Symbologies scanned for (64 = QR code); null = all. */
	private int[] mScanModes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			setResult(RESULT_CANCELED, new Intent().putExtra(ERROR_INFO, "Camera unavailable"));
			finish();
			return;
		}
		mScanModes = getIntent().getIntArrayExtra(SCAN_MODES);
		// A plain black view takes the place of the camera preview; unlike ZBarScanner's activity,
		// which decodes camera frames itself, this stub decodes nothing and gets codes only
		// through onScanned.
		View preview = new View(this);
		preview.setBackgroundColor(Color.BLACK);
		setContentView(preview);
		// leaving without a scan (back) cancels
		setResult(RESULT_CANCELED, new Intent().putExtra(ERROR_INFO, "No code scanned"));
	}

	/**
	 * A code the camera decoded; one of a symbology not scanned for, or without text, is passed over. The code shows in
	 * the ActionsDialog: Scan returns it, Cancel goes on scanning.
	 */
	public void onScanned(String text, int symbolType) {
		if (isFinishing() || text == null || text.length() == 0 || !isScanned(symbolType))
			return;
		new ActionsDialog(this, text, symbolType) {
			@Override
			public void onShow() {
			}

			@Override
			public void onCancelClicked() {
			}

			@Override
			public void onScanClicked(String qr, int infoType) {
				dismiss();
				setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, qr).putExtra(SCAN_RESULT_TYPE, infoType));
				finish();
			}
		}.show();
	}

	private boolean isScanned(int symbolType) {
		if (mScanModes == null)
			return true;
		for (int mode : mScanModes) {
			if (mode == symbolType)
				return true;
		}
		return false;
	}
}
