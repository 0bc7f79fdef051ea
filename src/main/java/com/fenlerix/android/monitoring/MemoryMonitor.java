/*
 * Samples available memory and CPU usage once a second on a timer thread and reports them to one
 * weakly held MemoryListener. Each tick reads ActivityManager memory info and a CpuStat snapshot,
 * then computes usage from the difference to the previous snapshot. The listener is called only
 * when a value differs from the last one reported.
 */
package com.fenlerix.android.monitoring;

import android.app.ActivityManager;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public final class MemoryMonitor {

    private Context context;
    private Timer timer;
    WeakReference<MemoryListener> listener;
    protected long availMem;
    protected int cpuUsage;
    private boolean running;

    ActivityManager.MemoryInfo memoryInfo;
    ActivityManager activityManager;

    public MemoryMonitor(Context context, MemoryListener listener) {
        this.context = context;
        this.running = false;
        this.listener = new WeakReference<MemoryListener>(listener);
    }

    public final void start() {
        if(!running) {
            running = true;
            memoryInfo = new ActivityManager.MemoryInfo();
            activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            // Reset to -1 on every start, so the first tick with a live listener always reports
            // memory.
            cpuUsage = -1;
            availMem = -1;

            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                // Belongs to this task, so each start begins without a baseline and its first tick
                // reports no CPU usage.
                private CpuStat previousSnapshot;

                @Override
                public final void run() {
                    activityManager.getMemoryInfo(memoryInfo);
                    // Bytes to KiB, truncated: 2,147,483,648 bytes become 2,097,152.
                    long newAvailMem = memoryInfo.availMem / 1024;
                    CpuStat snapShot = CpuStat.readSnapshot();
                    int newCpuUsage = -1;

                    if(previousSnapshot != null && snapShot != null) {
                        // Share of elapsed ticks spent working: work going from 1000 to 1300 and
                        // idle from 4000 to 4700 gives 300/1000, reported as 30.
                        float cpuUsage = (float)(snapShot.workTime - previousSnapshot.workTime) /
                                (float) ((snapShot.workTime + snapShot.idleTime) -
                                        (previousSnapshot.workTime + previousSnapshot.idleTime));

                        cpuUsage *= 100.0F;
                        newCpuUsage = (int)cpuUsage;
                    }
                    previousSnapshot = snapShot;
                    MemoryListener memoryListener = MemoryMonitor.this.listener.get();

                    if(memoryListener != null) {
                        if(availMem != newAvailMem) {
                            availMem = newAvailMem;
                            memoryListener.onMemoryAvailable(availMem);
                        }
                        // Only positive usage is reported; 0, a failed snapshot, and NaN from zero
                        // elapsed ticks (which casts to 0) are skipped.
                        if(newCpuUsage > 0) {
                            if(cpuUsage != newCpuUsage) {
                                cpuUsage = newCpuUsage;
                                memoryListener.onCpuUsageChanged(cpuUsage);
                            }
                        }
                    }
                }
            };
            timer.schedule(timerTask, 0L, 1000L);

        }
	}

    public final void stop() {

        if(running) {
            running = false;
            timer.cancel();
            timer.purge();
        }
    }
}
