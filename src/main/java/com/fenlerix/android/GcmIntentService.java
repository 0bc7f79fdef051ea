/*
 * Handles cloud-messaging intents on the service's worker thread. It reads the message type from
 * the intent and forwards only "gcm" data messages to PushNotificationHandler. Send errors,
 * deleted-message notices and unknown types are dropped.
 */
package com.fenlerix.android;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Missing or empty extras, or no messaging instance, skip all handling and go straight to
        // completing the intent.
        if (extras != null && !extras.isEmpty() && GoogleCloudMessaging.getInstance(this) != null) {
            String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);

            if (messageType != null) {
                String.format("Handle messagetype:%s", messageType);

                if ("send_error".equals(messageType)) {
                    // Send errors are ignored
                } else if ("deleted_messages".equals(messageType)) {
                    // Deleted messages are ignored
                } else if ("gcm".equals(messageType)) {
                    PushNotificationHandler.handleGcmMessage(this, intent);
                } else {
                    String.format("Unknown messagetype:%s", messageType);
                }
            }
        }
        // Reached on every path, including ignored and unknown types, so the wakeful intent is
        // always completed once handling ends.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

}
