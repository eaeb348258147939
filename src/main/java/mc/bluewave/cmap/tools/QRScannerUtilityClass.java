/*
 * Starts ZBar's scanner activity for a result, either limited to given symbologies or with no mode
 * restriction, once a camera is known to exist. Both public entry points funnel into the private
 * overload, which adds the SCAN_MODES extra only when modes are given. It uses
 * QRScannerHandler.ZBAR_SCANNER_REQUEST as the request code, so the result is matched by that
 * code. Without a camera, only a toast is shown and nothing is launched.
 */
package mc.bluewave.cmap.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dm.zbar.android.scanner.ZBarScannerActivity;

import mc.bluewave.cmap.commandstrategies.QRScannerHandler;

public class QRScannerUtilityClass {
	
	/** Function that launches the ZBar QR Scanner for QR scanning only
	 * 
	 * @param mContext - the activity context
	 */
	public static void _LaunchZbarQRScanner(Context mContext)
	{
		// 64 is the ZBar QR code symbology
		_LaunchZbarScanner(mContext, new int[]{64});
	}
	
	/** Function that launches the ZBar Scanner
	 * 
	 * @param mContext - the activity context
	 */
	public static void _LaunchZbarScanner(Context mContext)
	{
		// Passing null means the intent carries no SCAN_MODES extra at all.
		_LaunchZbarScanner(mContext, null);
	}
	
	/** Function that checks if a camera is available
	 * 
	 * @param mContext - the context
	 * @return true if the device has a camera
	 */
	private static boolean isCameraAvailable(Context mContext)
	{
		// Checks only that the device declares the camera feature; the camera itself is not opened
		// here.
		if(mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
			return true;
		else
			return false;
	}
	
	/** Function that launches the ZBar Scanner based on scan modes
	 * 
	 * @param mContext - the activity context
	 * @param mScanModes - the scanner symbology modes
	 */
	private static void _LaunchZbarScanner(Context mContext, int[] mScanModes)
	{
		if(isCameraAvailable(mContext))
		{
			Intent intent = new Intent(mContext, ZBarScannerActivity.class);
			
			if(mScanModes != null)
				intent.putExtra("SCAN_MODES", mScanModes);
		
			UtilityClass.startActivityForResult(mContext, intent, QRScannerHandler.ZBAR_SCANNER_REQUEST);
		}
		else
		{
			UtilityClass.show_Toast(mContext, "Rear Facing Camera Unavailable");
		}
	}
}
