package com.fenlerix.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.lordevia.service.SettingsBase;
import com.lordevia.service.DeviceIdProvider;
import com.lordevia.service.android.MessageDigestDigester;
import com.lordevia.service.android.SharedPreferencesSettings;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.icoyote.app.ICoyoteWebShopActivity;
import com.fenlerix.transport.android.SimpleUriPoster;
import com.rennorex.clock.TextFormat;

import org.json.JSONObject;
import org.json.JSONTokener;

public final class PushNotificationHandler {

    /**
     * A notification is shown only when the title, type and message extras are all present.
     * Otherwise nothing happens.
     */
    public static void handleGcmMessage(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        String notificationType = (String) extras.get("type");
        String notificationMessage = (String) extras.get("message");
        String notificationTitle = (String) extras.get("title");

        if ((notificationTitle != null) && (notificationType != null) && (notificationMessage != null)) {

            String.format("handleMessage(%s,%s)", notificationType, notificationMessage);

            // The type must be a decimal integer string. A non-numeric type throws
            // NumberFormatException to the caller.
            switch (Integer.parseInt(notificationType)) {
                case 2:
                    // Ouvre le lien qui permet d'installer l'application
                    showNotification(context, notificationTitle, notificationMessage,
                            new Intent("android.intent.action.VIEW", Uri.parse(context.getString(R.string.google_application_link))));
                    break;
                // Types 1 and 3 share the same web shop action.
                case 1:
                case 3:
                    // Ouvre le site webShop JUMP
                    showNotification(context, notificationTitle, notificationMessage, ICoyoteWebShopActivity.createShopIntent(context));
                    break;
                default:
                    String.format("Unsupported notification type(%s)", notificationType);
                    break;
            }
        }
    }

    /**
     * Posts the device token to the configured push URL and blocks until the reply arrives.
     * Returns true only for HTTP success with error_code 0 or 5. Every other outcome returns
     * false, including any exception.
     */
    public static boolean registerPushToken(Context context, String deviceToken) {
        try {
            ICoyoteNewApplication application = (ICoyoteNewApplication) context.getApplicationContext();
            SettingsBase preferences = application.getPreferences();

            String url = preferences.getString("web.pushnotification.url");
            DeviceIdProvider idProvider = application.getTelephony();

            JSONObject parameters = new JSONObject();
            parameters.put("device_id", idProvider.getDeviceId());
            parameters.put("partner_id", preferences.getString("webServicePartnerId"));
            parameters.put("registration_id", deviceToken);

            // The string that is signed is the one posted, so the JSON must not be re-serialised
            // between signing and sending.
            String webServiceCatalogParameters = parameters.toString();

            // Sign the parameters with the MD5 of the parameters followed by the web service key
            String signature = TextFormat.toHex(new MessageDigestDigester()
                    .digest("MD5", (webServiceCatalogParameters + preferences.getString("webServiceKey"))
                            .getBytes()));

            // Call the web service synchronously
            SimpleUriPoster.JSONResponse response = SimpleUriPoster.post(url, webServiceCatalogParameters, signature);

            if (response.statusCode == SimpleUriPoster.JSONResponse.StatusCode.CODE_SUCCESS) {
                //Receive error code
                //If it's 0 or 5 : success, otherwise fail
                JSONObject jObj = (JSONObject) (new JSONTokener(response.body)).nextValue();
                //At this point we have data into jObj
                String errorCodeAsString = jObj.optString("error_code", null);
                // A reply without error_code counts as a failed registration.
                if (errorCodeAsString != null) {
                    // A non-numeric error_code throws here and is turned into false by the catch
                    // below.
                    int errorCode = Integer.parseInt(errorCodeAsString);
                    switch (errorCode) {
                        //No error
                        case 0:
                            return true;
                        case 5:
                            return true;
                        default:
                            new StringBuilder("PushNotification token registration ko(").append(errorCode).append(")");
                            return false;
                    }

                } else {
                    return false;
                }
            } else {
                String.format("Receive statusCode %s", response.statusCode.name());
                return false;
            }
        } catch (Throwable ex) {
            return false;
        }
    }

    private static void showNotification(Context context, String title, String message, Intent intent) {
        long clock = System.currentTimeMillis();

        // récupere la configuration de iCoyote
        ICoyoteNewApplication application = (ICoyoteNewApplication) context.getApplicationContext();
        SharedPreferencesSettings preferences = application.getPreferences();

        // récupere son identifiant courant
        int id = preferences.getIntValue("c2dm.notification.id", 0);

        // construit l'objet notification qui contient l'heure et le titre à afficher
        final Notification notification = new Notification(R.drawable.icon_status, title, clock);

        // construit l'action associée au clic sur la notification
        final PendingIntent action = PendingIntent.getActivity(context, 0, intent, 0x0);

        // ajoute le titre, le texte et l'action dans la notification
        notification.setLatestEventInfo(context, title, message, action);

        // ajoute les flags associes à la notification
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // récupere le notification manager qui est un système d'android
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // affiche la notification
        manager.notify(id, notification);

        // récupe un ringtone (sonnerie utilisée pour les notifications
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The sound plays only if a default notification sound exists. The notification above is
        // shown either way.
        if (notificationSound != null) {
            Ringtone ringtone = RingtoneManager.getRingtone(context, notificationSound);

            if (ringtone != null) {
                // la joue
                ringtone.setStreamType(AudioManager.STREAM_NOTIFICATION);
                ringtone.play();
            }
        }

        // prepare l'id pour la prochaine notification
        // incremente l'id de la derniere notification
        id++;

        // persiste son identifiant courant
        preferences.setString("c2dm.notification.id", Integer.toString(id));
    }
}
