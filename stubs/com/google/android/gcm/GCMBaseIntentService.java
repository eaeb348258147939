// Stand-in for the GCM client library's GCMBaseIntentService: dispatches registration answers and pushed messages
// (intents given to onHandleIntent) to the subclass's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	private final String[] mSenderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
		mSenderIds = senderIds;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	/** SERVICE_NOT_AVAILABLE: returning true registers again. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_RECEIVE.equals(action)) {
			// Deleted-messages notices also reach onMessage here; the GCM library passes them to
			// onDeletedMessages.
			onMessage(context, intent);
		} else if (GCMRegistrar.INTENT_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
				onUnregistered(context, GCMRegistrar.setRegistrationId(context, ""));
			} else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				// Registers again at once, where the GCM library schedules the retry after a
				// growing backoff.
				if (onRecoverableError(context, error))
					GCMRegistrar.register(context, mSenderIds);
			} else if (error != null) {
				onError(context, error);
			}
		}
	}
}
