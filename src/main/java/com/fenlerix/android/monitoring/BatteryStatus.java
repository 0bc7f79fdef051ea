/*
 * Tracks battery state from the system battery-changed broadcast and polls average battery current
 * from a sysfs file on a timer thread. Results go to one weakly held BatteryStatusListener. start
 * registers the receiver and schedules polling, and stop undoes both. Each path compares new
 * readings with the cached fields and calls the listener only on change, while sendStateTo replays
 * the cached values unconditionally.
 */
package com.fenlerix.android.monitoring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class BatteryStatus extends BroadcastReceiver {

    private Context context;
    WeakReference<BatteryStatusListener> listener;
    private Timer timer;
    /**
     * Makes start and stop idempotent: repeated calls do nothing until the other method has run.
     */
    private boolean registered;

    private int level = 0;
    private int voltage = 0;
    private int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
    private boolean chargerValid = false;
    private int temperature = 0;

    /**
     * Written only from the timer thread; it starts at 0, so a first reading of 0 is never
     * reported.
     */
    int current = 0;

    /**
     * Only 2 and 5 get their own text; 4 and every other value, including -1 for a missing status,
     * read as "Unplugged".
     */
    public static String describeStatus(int value) {

        String message;
        switch(value) {
            case 2: message = "Charging"; break;
            case 5: message = "Charged"; break;
            case 4: message = "Unplugged"; break;
            default: message = "Unplugged"; break;
        }
        return message;
    }

    public BatteryStatus(BatteryStatusListener listener, Context context) {
        this.context = context;
        this.listener = new WeakReference<BatteryStatusListener>(listener);
    }

    public final void start() {

        if(!registered) {
            registered = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            context.registerReceiver(this, filter);

            timer = new Timer("READ_BATTERY_INFO");
            TimerTask timerTask = new TimerTask() {
                @Override
                public final void run() {
                    int current = readBatteryCurrent();
                    BatteryStatusListener listener = BatteryStatus.this.listener.get();

                    // A failed read returns -1, which counts as a change and is reported like any
                    // other value.
                    if(BatteryStatus.this.current != current) {
                        BatteryStatus.this.current = current;

                        if (listener != null) {
                            listener.onCurrentChanged(BatteryStatus.this.current);
                        }
                    }
                }
            };
            // First poll after 1 s, then every 10 s, on the timer's own thread rather than the
            // thread that called start.
            timer.schedule(timerTask, 1000L, 10000L);
        }
    }

    public final void stop() {
        if(registered) {
            registered = false;
            context.unregisterReceiver(this);
            if(timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Percentage of scale, truncated: level 45 with scale 50 gives 90, and level 7 with scale
        // 8 gives 87.
        int newBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / scale;
        int newVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        int newTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        // An absent extra defaults to 0, so the charger counts as valid unless the broadcast marks
        // it invalid.
        int invalidCharger = intent.getIntExtra("invalid_charger", 0);
        boolean newChargerValid = invalidCharger == 0;

        BatteryStatusListener listener = this.listener.get();

        // A single onBatteryChanged call covers a change in any of the four charge fields;
        // temperature is tracked separately below.
        if(chargerValid != newChargerValid || voltage != newVoltage || level != newBatteryLevel || this.status != status) {
            chargerValid = newChargerValid;
            level = newBatteryLevel;
            voltage = newVoltage;
            this.status = status;

            if(listener != null) {
                listener.onBatteryChanged(level, voltage, this.status, chargerValid);
            }
        }

        if(temperature != newTemperature) {
            temperature = newTemperature;

            if(listener != null) {
                listener.onTemperatureChanged(temperature);
            }
        }
    }

    public static int readBatteryCurrent() {
        int result = -1;
        try {
                RandomAccessFile reader = new RandomAccessFile("/sys/class/power_supply/battery/BatteryAverageCurrent", "r");
                String load= reader.readLine();
                // Expects the file's first line to be a plain integer; a missing file or a parse
                // failure yields -1.
                result = Integer.parseInt(load);
                reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }

        return result;
    }

    public final void sendStateTo(BatteryStatusListener listener) {

        // Sends all three callbacks from the cache without change checks; the listener passed in
        // must be non-null.
        listener.onBatteryChanged(level, voltage, status, chargerValid);
        listener.onCurrentChanged(current);
        listener.onTemperatureChanged(temperature);
    }
}
