/*
 * Listens for connectivity-change broadcasts and acts only while the app is in the foreground. It
 * reads the network-info extra and calls the utility's connected or disconnected hook.
 */
package mc.bluewave.cmap.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import mc.bluewave.cmap.tools.UtilityClass;

public class ConnectivityBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context cxt, Intent intent) {
		if (UtilityClass.isFg(cxt)) {

			NetworkInfo currentNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// If the network-info extra is missing, the code treats the device as disconnected, so
			// the disconnected hook runs.
			if ((currentNetworkInfo != null) && currentNetworkInfo.isConnected()) {
				Log.v("[Connectivity Manager]", "Connected");
				UtilityClass.OnInternetActivated(cxt);
			} else {
				Log.v("[Connectivity Manager]", "Not Connected !");
				UtilityClass.OnInternetDisactivated(cxt);
			}
		}
	}
}
