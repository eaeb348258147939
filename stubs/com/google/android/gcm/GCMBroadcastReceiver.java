// Stand-in for the GCM client library's GCMBroadcastReceiver (named in the manifest): passes GCM intents on to
// the app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, GCMRegistrar.serviceClassName(context));
		// Unlike the GCM library, takes no wake lock here.
		context.startService(service);
	}
}
