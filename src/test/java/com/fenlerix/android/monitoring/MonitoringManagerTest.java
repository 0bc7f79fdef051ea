/*
 * Tests of the MonitoringManager singleton and how it shares readings among listeners. The battery
 * test sends one battery-changed broadcast through the application and compares what a listener
 * added before the broadcast saw with what one added after it saw. The memory test sets the
 * shadowed activity manager's free memory, then waits for the memory monitor's own timer to report
 * memory and CPU use. Each test removes its listeners at the end.
 */
package com.fenlerix.android.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The diagnostics hub starts a monitor with its first listener and replays the last reading to later ones. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class MonitoringManagerTest {

    /**
     * Records each battery reading as percent and status name; temperature and current are
     * ignored.
     */
    static final class BatteryRow implements BatteryStatusListener {
        final List<String> shown = new ArrayList<>();

        public void onBatteryChanged(int chargePercent, int voltage, int status, boolean charging) {
            shown.add(chargePercent + "% " + BatteryStatus.describeStatus(status));
        }

        public void onTemperatureChanged(int temperature) {}

        public void onCurrentChanged(int current) {}
    }

    @Test
    public void batteryMonitorStartsWithTheFirstRowAndReplaysToTheNext() {
        MonitoringManager monitors = MonitoringManager.getInstance();
        BatteryRow first = new BatteryRow();
        monitors.addBatteryListener(first);
        // 40 on a scale of 100 is 40%; the status is discharging, which the assertions expect to
        // read as Unplugged.
        CoyoteApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // Delivers the broadcast to the monitor's receiver.
        shadowOf(Looper.getMainLooper()).idle();

        BatteryRow second = new BatteryRow();
        monitors.addBatteryListener(second);
        // the first row is told the state before any reading, then the reading
        assertEquals(List.of("0% Unplugged", "40% Unplugged"), first.shown);
        // The listener added after the reading gets only that last reading, once.
        assertEquals(List.of("40% Unplugged"), second.shown);
        // Removing both keeps these rows out of the singleton in later tests.
        monitors.removeBatteryListener(first);
        monitors.removeBatteryListener(second);
    }

    @Test
    public void memoryMonitorReportsFreeMemoryAndCpuUsage() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512 MiB in bytes; the listener is expected to report it in KiB: 512 * 1024 = 524288.
        memory.availMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) CoyoteApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        final List<String> shown = new CopyOnWriteArrayList<>();
        MemoryListener row = new MemoryListener() {
            public void onMemoryAvailable(long avail) { shown.add(avail + " KiB"); }
            public void onCpuUsageChanged(int cpuUsage) { shown.add(cpuUsage + "%"); }
        };
        MonitoringManager.getInstance().addMemoryListener(row);
        // the monitor samples every second on its own timer; keep every core busy so the CPU counters move
        final long end = System.currentTimeMillis() + 5000;
        // The spinning also bounds the wait: each task stops once memory and CPU have both been
        // reported, or after five seconds.
        IntStream.range(0, Runtime.getRuntime().availableProcessors()).parallel().forEach(core -> {
            while (shown.size() < 2 && System.currentTimeMillis() < end) {
                Thread.onSpinWait();
            }
        });
        MonitoringManager.getInstance().removeMemoryListener(row);
        // The memory entry must come first and the CPU entry second; if the wait timed out with
        // fewer entries, get throws.
        assertEquals("524288 KiB", shown.get(0));
        int cpu = Integer.parseInt(shown.get(1).replace("%", ""));
        // The CPU percentage must be above zero and at most 100.
        assertTrue(shown.toString(), cpu > 0 && cpu <= 100);
    }
}
