/*
 * Handles Google Cloud Messaging callbacks. On registration it stores the id in a static
 * application field and sends it to the server. On unregistration it cancels the notification.
 * Errors are shown as a dialog or toast on the UI thread of the stored notification activity. Each
 * incoming message becomes a status-bar notification, and tapping it goes to a target that depends
 * on whether the app is in the foreground. Every message uses notification id 0, so a new message
 * replaces the previous one, and unregistering removes it.
 */
package mc.bluewave.cmap.receivers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.StartManager;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.tools.LoginUtilityClass;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;

public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        // The project id passed to the base class is the sender id the library registers with.
        super(CMAP_Application.Project_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // The id is kept in a static field so that later push-token sends can read it without
        // asking the registrar again.
        CMAP_Application.REGISTRATION_ID = registrationId;
        Log.i("[GCM-OnRegistered]", "" + registrationId);

        RemoteUtilityClass.sendPushToken(context);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.d("[GCM-onUnregistered]", "OK");
        clearNotificationsBar(context);
    }

    private void clearNotificationsBar(Context context) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) getSystemService(ns);
        // This cancels id 0, the same id onMessage posts under, so it clears the message
        // notification and nothing else.
        nMgr.cancel(0);
    }

    @Override
    public void onError(Context context, final String errorId) {
        Log.e("[GCM-onError]", errorId);
        showErrorMessage(errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.e("[GCM-onError]", errorId);
        showErrorMessage(errorId);
        // Returning the base class result keeps the library's own decision on whether to retry.
        return super.onRecoverableError(context, errorId);
    }

    private void showErrorMessage(final String errorId) {
        // Nothing is shown when no notification context is stored or the user is public. The cast
        // requires the stored context to be an Activity. runOnUiThread is needed because these
        // callbacks run on the intent service's worker thread.
        if (CMAP_Application.Notification_Context != null && (!LoginUtilityClass.IsUserPublic())) {
            ((Activity) CMAP_Application.Notification_Context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // ACCOUNT_MISSING gets a dedicated install dialog. Every other error id is
                    // shown as a toast with its underscores removed.
                    if (errorId.equalsIgnoreCase("ACCOUNT_MISSING")) {
                        UtilityClass.showInstallGSFDialog(CMAP_Application.Notification_Context);
                    } else {
                        UtilityClass.show_Toast(CMAP_Application.Notification_Context, "Google Cloud Messages Error:\n[" + UtilityClass.removeUnderScore(errorId) + " ]");
                    }
                }
            });
        }
    }

    @Override
    protected void onMessage(Context context, Intent serverIntent) {
        // message handling code
        String message = serverIntent.getExtras().getString("message");
        Log.d("[Message]", "" + message);
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        ApplicationInfo ai = context.getApplicationInfo();

        // The title is "[CMAP :Label]" when the app has a label resource, and "[CMAP]" when it
        // does not.
        String title = "[CMAP" + getApplicationName(context, ai) + "]";

        // Set notification bar icon
        int icon = ai.icon;

        long when = System.currentTimeMillis();

        Notification notification = new Notification(icon, title, when);

        Intent notificationIntent = _GetNotificationIntent(context);

        // With request code 0 and flags 0, an existing matching PendingIntent is returned
        // unchanged, with the extras it had before.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);

        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(context, title, message, contentIntent);
        // Auto-cancel removes the notification when it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(0, notification);
    }

    private String getApplicationName(Context context, ApplicationInfo ai) {
        String returnValue = "";

        int stringId = ai.labelRes;
        // A labelRes of 0 means the label is not a string resource, so the suffix stays empty.
        if (stringId != 0) {
            returnValue = " :" + context.getString(stringId);
        }
        return returnValue;
    }

    private Intent _GetNotificationIntent(Context cxt) {
        Intent notificationIntent;
        // In the background, the tap opens StartManager with a Push extra after clearing the
        // from-background preference. In the foreground, the notifications intent is built from
        // the home context if one is stored, or from this context otherwise.
        if (!UtilityClass.isFg(cxt)) {
            Log.e("[Notifications]", "Application Close !");
            new Preferences(cxt).setFromBg(false);
            notificationIntent = new Intent(cxt, StartManager.class);
            notificationIntent.putExtra("Push", true);
        } else {
            Log.e("[Notifications]", "Application Open !");
            Context this_context;

            if (CMAP_Application.Home_Context != null) {
                this_context = CMAP_Application.Home_Context;
            } else {
                this_context = cxt;
            }

            notificationIntent = UtilityClass.getNotificationsIntent(this_context, UtilityClass.notificationsExtras(this_context));
        }
        return notificationIntent;
    }
}
