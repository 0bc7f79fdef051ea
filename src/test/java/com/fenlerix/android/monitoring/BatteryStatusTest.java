/*
 * Checks that a started BatteryStatus turns battery-changed broadcasts into listener calls: the
 * charge percent computed from level over scale, the voltage, a status name and, in a separate
 * call, the temperature. Sending the same reading twice must report it only once.
 */
package com.fenlerix.android.monitoring;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryStatusTest {

    @Test
    public void batteryBroadcastsReachTheListenerAsPercentAndStatus() {
        final List<String> readings = new ArrayList<>();
        BatteryStatusListener listener = new BatteryStatusListener() {
            public void onBatteryChanged(int chargePercent, int voltage, int status, boolean charging) {
                readings.add(chargePercent + "% " + voltage + "mV " + BatteryStatus.describeStatus(status));
            }
            public void onTemperatureChanged(int temperature) {
                readings.add(temperature + "dC");
            }
            public void onCurrentChanged(int current) {
            }
        };
        Context context = RuntimeEnvironment.getApplication();
        BatteryStatus battery = new BatteryStatus(listener, context);
        battery.start();

        // Level 45 on a scale of 50 gives 45 * 100 / 50 = 90, so the expected line is "90% 4100mV
        // Charging". The temperature 310 is in tenths of a degree Celsius, as BatteryManager
        // defines it.
        Intent changed = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 310)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        context.sendBroadcast(changed);
        // The same reading again changes nothing and is not reported.
        context.sendBroadcast(changed);
        // Broadcasts reach the receiver only when the main looper idles, so both are delivered
        // here, before stop.
        shadowOf(Looper.getMainLooper()).idle();
        battery.stop();

        // Exactly two entries, one battery line and one temperature line; the repeated broadcast
        // adds nothing.
        assertEquals(List.of("90% 4100mV Charging", "310dC"), readings);
    }
}
