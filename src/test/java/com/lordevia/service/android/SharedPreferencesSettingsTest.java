/*
 * Tests SharedPreferencesSettings against the default shared preferences and the package's
 * TelephonyManager. The first test writes raw strings, flips two flags through setters, copies
 * everything into a SettingsConfiguration and checks that AlertSoundMapper reads each alert code's
 * sound type from it, including after a preference changes and the copy is redone. The second
 * starts device id polling and checks that the listener gets the same id that getDeviceId and a
 * second manager report.
 */
package com.lordevia.service.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.fenlerix.library.common.model.settings.SettingsConfiguration;
import com.lordevia.alertsound.AlertSoundMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesSettingsTest {

    @Test
    public void storedValuesAndDefaultsReachTheEngineConfiguration() {
        Context context = RuntimeEnvironment.getApplication();
        // Stored as strings before the settings object exists: "300" ends up as city distance 300
        // and "voice" as mobile sound type 3.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("fixed_camera_city_distance", "300").putString("radar_mobile_sound_type", "voice").commit();
        SharedPreferencesSettings settings = new SharedPreferencesSettings(context);

        settings.setSoundMuteState(true);
        assertTrue(settings.getBooleanValue("sound_mute_state", false));
        // Nothing stored guidance_announce, yet it reads true, so that key defaults to true.
        assertTrue(settings.getBoolean("guidance_announce"));
        settings.setGuidanceAnnounce(false);
        assertFalse(settings.getBoolean("guidance_announce"));

        // The configuration starts fresh; highway distance 700 and fixed sound type 2 below come
        // from defaults since neither was stored.
        SettingsConfiguration configuration = new SettingsConfiguration();
        settings.applyToConfiguration(configuration);
        assertEquals(300, configuration.getFixedCameraAlertDistanceCity());
        assertEquals(700, configuration.getFixedCameraAlertDistanceHighway());
        assertEquals(3, configuration.getMobileCameraSoundType());
        assertEquals(2, configuration.getFixedCameraSoundType());

        // The alert sound thread reads the sound type of each alert code through these settings.
        assertEquals(3, AlertSoundMapper.getAlertSoundType(108, configuration));
        // A preference change reaches the mapper only after applyToConfiguration runs again, as
        // the next line does.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("radar_fixed_sound_type", "voice").commit();
        settings.applyToConfiguration(configuration);
        // After the copy, code 201 reads 3; code 240 still reads 2 and unknown code 999 reads 0.
        assertEquals(3, AlertSoundMapper.getAlertSoundType(201, configuration));
        assertEquals(2, AlertSoundMapper.getAlertSoundType(240, configuration));
        assertEquals(0, AlertSoundMapper.getAlertSoundType(999, configuration));
    }

    @Test
    public void deviceIdIsResolvedOnceAndHandedToTheListener() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package's own TelephonyManager, built from a context, not the platform service.
        TelephonyManager manager = new TelephonyManager(context);
        final String[] received = new String[1];
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // The listener stores the id and releases the latch; the test waits up to ten seconds for
        // it.
        manager.startPolling(new DeviceIdListener() {
            public void onIdentifierResolved(TelephonyManager.IdentifierType type, String id) {
                received[0] = id;
                done.countDown();
            }
        });
        assertTrue(done.await(10, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals(manager.getDeviceId(), received[0]);
        assertTrue(received[0] != null && !received[0].isEmpty());
        // A new manager reports the same id, so the id outlives a single instance.
        assertEquals(received[0], new TelephonyManager(context).getDeviceId());
    }
}
