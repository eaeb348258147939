// Stand-in for the GCM client library's GCMRegistrar: a push service on this device. Registering hands the app's
// <package>.GCMIntentService an id made from the sender ids and the package, through the service's normal callbacks.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** GCM needs API level 8; this device has the Google services that carry it. */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8)
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
	}

	/** The manifest must declare <package>.permission.C2D_MESSAGE and the <package>.GCMIntentService service. */
	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			pm.getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
		try {
			pm.getServiceInfo(new ComponentName(context, serviceClassName(context)), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("No service " + serviceClassName(context) + " in the manifest");
		}
	}

	/** The answer reaches the app's service as a REGISTRATION intent: the id, or INVALID_SENDER for a blank sender. */
	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0)
			throw new IllegalArgumentException("No senderIds");
		StringBuilder senders = new StringBuilder();
		for (String id : senderIds) {
			if (id == null || id.trim().length() == 0) {
				startService(context, EXTRA_ERROR, "INVALID_SENDER");
				return;
			}
			senders.append(id.trim()).append(',');
		}
		senders.append(context.getPackageName());
		// The id depends only on the trimmed sender ids and the package, so registering again
		// always gives the same id; the GCM library gets it from Google's servers.
		String regId = "APA91" + UUID.nameUUIDFromBytes(senders.toString().getBytes()).toString().replace("-", "");
		startService(context, EXTRA_REGISTRATION_ID, regId);
	}

	public static void unregister(Context context) {
		startService(context, EXTRA_UNREGISTERED, context.getPackageName());
	}

	/** "" until the service has handled a registration. */
	public static String getRegistrationId(Context context) {
		// The GCM library also returns "" once the app's version code differs from the one stored
		// with the id; this stub keeps the id across updates.
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		// No expiry here, unlike the library's lifespan check.
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	/** Stores the id and returns the one it replaces. */
	static String setRegistrationId(Context context, String regId) {
		String old = getRegistrationId(context);
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		return old;
	}

	/** As the real library: the service is <package>.GCMIntentService. */
	static String serviceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	private static void startService(Context context, String extra, String value) {
		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.setClassName(context, serviceClassName(context));
		intent.putExtra(extra, value);
		context.startService(intent);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
