/*
 * Checks push notifications: registration with a local push register server that is not repeated
 * once an id is saved, and display of a received shop push. setUp grants READ_PHONE_STATE before
 * each test. The registration test waits on the main looper while PushRegistrar works. The push
 * test calls GcmIntentService's handler directly and inspects the shadow NotificationManager.
 */
package com.fenlerix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenlerix.android.icoyote.app.AppSettings;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.n3.app.PushRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.PushRegisterServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class PushTest {

    private ICoyoteNewApplication application;

    @Before
    public void setUp() {
        application = (ICoyoteNewApplication) RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void registrationIsSentToThePushServerAndKeptSoTheNextStartDoesNotRegisterAgain() throws Exception {
        try (PushRegisterServer server = new PushRegisterServer()) {
            // The push URL preference points at the local server before any registrar is created.
            application.getPreferences().setString("web.pushnotification.url", server.url());
            new PushRegistrar(application, application).registerIfNeeded();
            // Waits up to 200 rounds of 20 ms (about 4 seconds) for a registration id to be saved,
            // idling the main looper each round so work posted to it runs.
            for (int i = 0; i < 200 && ((AppSettings) application.getPreferences()).getGcmRegistrationId().isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            String saved = ((AppSettings) application.getPreferences()).getGcmRegistrationId();
            // Exactly one id has reached the server, and the id saved in the settings is that same
            // one.
            assertEquals(1, server.registrationIds.size());
            assertEquals(server.registrationIds.get(0), saved);

            // A second registrar, with an id already saved, must not register again: after a pause
            // and an idle the server still holds one id.
            new PushRegistrar(application, application).registerIfNeeded();
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, server.registrationIds.size());
        }
    }

    @Test
    public void receivedShopPushIsShownAsANotificationOpeningTheShop() {
        // The test expects type "1" to open the web shop; title and message become the
        // notification's text.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("type", "1").putExtra("title", "Offre").putExtra("message", "Un mois offert");
        // onHandleIntent is called on the built service rather than through a service start, so
        // the push is handled synchronously on the test thread.
        Robolectric.buildIntentService(GcmIntentService.class, push).get().onHandleIntent(push);

        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Offre", shadowOf(notification).getContentTitle().toString());
        // getSavedIntent returns the intent wrapped in the notification's PendingIntent, and its
        // target must be the shop activity.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(opened.getComponent().getClassName().endsWith("ICoyoteWebShopActivity"));
    }
}
