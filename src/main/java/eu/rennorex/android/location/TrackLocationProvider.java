/*
 * Replays a coordinate string as location fixes through a RouteSimulator on a single-thread
 * scheduler. The first listener resets the simulator and schedules TrackRunnable at a fixed rate,
 * with initialDelay and period in seconds. Removing the last listener cancels the task without
 * interrupting a tick that is already running.
 */
package eu.rennorex.android.location;

import android.location.LocationListener;

import com.rennorex.location.correction.RouteSimulator;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TrackLocationProvider extends LocationProvider
{
    /**
     * Mirrors the size of listeners and decides when the schedule starts and stops.
     */
    private final AtomicInteger listenerCount = new AtomicInteger(0);
    private ScheduledExecutorService executor;
    final ArrayList<LocationListener> listeners = new ArrayList<LocationListener>();
    ScheduledFuture<?> scheduledTask;

    private long initialDelay;
    private long period;

    RouteSimulator trackReader;

    public TrackLocationProvider(String coordinates,
                                 int precisionThreshold,
                                 boolean enabledFiltering,
                                 long initialDelay,
                                 long period
    ) {
        this.initialDelay = initialDelay;
        this.period = period;
        this.executor = Executors.newScheduledThreadPool(1);

        this.trackReader = new RouteSimulator(precisionThreshold, coordinates, enabledFiltering);
    }

    @Override
    public final boolean isEnabled()
    {
        // Always reports enabled, since the fixes come from stored coordinates.
        return true;
    }

    @Override
    public final void addListener(LocationListener listener)
    {
        synchronized (listeners)
        {
            if(1 == listenerCount.incrementAndGet())
            {
                // The reader is reset before each new schedule, so a restarted session does not
                // continue from the previous reader state.
                trackReader.reset();
                scheduledTask = executor.scheduleAtFixedRate(new TrackRunnable(this), initialDelay, period, TimeUnit.SECONDS);
            }
            listeners.add(listener);
        }
    }

    @Override
    public final void removeListener(LocationListener listener)
    {
        synchronized (listeners)
        {
            boolean removed = listeners.remove(listener);
            // The count drops only when the listener was present, so removing an unknown or
            // already removed listener never cancels the task.
            if(removed && 0 == listenerCount.decrementAndGet())
            {
                scheduledTask.cancel(false);
            }
        }
    }
}
