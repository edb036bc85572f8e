/*
 * Handles one GCM intent on the IntentService worker thread. When the message type is a regular
 * message and the extras bundle is not empty, it logs five 5-second waits. It then posts a
 * notification if the payload carries both "Content" and "Url". The notification opens the URL in
 * a viewer and carries the text as an extra. completeWakefulIntent is called for every intent,
 * whatever its type or contents.
 */
package com.ixrezo.mobil.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ixrezo.mobil.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds
 * a partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    public static final String TAG = "GCM Demo";
    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {


                // Five sleeps of 5000 ms hold this worker thread for about 25 seconds before any
                // notification is posted. An interrupt is swallowed, so the loop still runs all
                // five passes.
                for (int i = 0; i < 5; i++) {
                    Log.i(TAG,
                            "Working... " + (i + 1) + "/5 @ " + SystemClock.elapsedRealtime());
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException ignored) {
                    }
                }
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());


                // Both keys must be present. If either is missing, nothing is shown, but the
                // bundle is still logged below.
                if(extras.containsKey("Content") && extras.containsKey("Url")){
                    sendNotification( extras.getString("Content"), extras.getString("Url"));
                }

                Log.i(TAG, "Received: " + extras.toString());
            }
        }

        // This sits after both branches, so empty bundles and non-message types also reach it.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String msg, String url) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra("Content",  msg);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so tapping an older notification opens the latest URL and text.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(this).setSmallIcon( R.drawable.ic_home).setContentTitle( "Digiturk Play").setStyle( new  NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg).setColor(Color.WHITE);
        // Lets the system's default light, sound and vibration settings apply to the notification.
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        mBuilder.setAutoCancel(true);
        mBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        mBuilder.setContentIntent(contentIntent);
        // NOTIFICATION_ID is always 1, so each new message replaces the previous notification
        // instead of adding another.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

    }
}
