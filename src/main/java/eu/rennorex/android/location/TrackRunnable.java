/*
 * Runs one tick of the track replay. It asks the reader for the fix at the current wall-clock
 * time, converts it with source TRACK, stamps the current time on it and passes it to each of the
 * owner's listeners.
 */
package eu.rennorex.android.location;

import android.location.LocationListener;

import com.rennorex.location.Location;

final class TrackRunnable implements Runnable
{
    final TrackLocationProvider owner;

    TrackRunnable(TrackLocationProvider owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        // Catching every throwable keeps the fixed-rate schedule alive, because an exception
        // thrown from a scheduled task suppresses its later runs.
        try
        {
            Location next = owner.trackReader.locationAt(System.currentTimeMillis());
            if (null != next)
            {
                android.location.Location nextLocation = LocationConverter.toAndroidLocation(next, "TRACK");
                nextLocation.setTime(System.currentTimeMillis());
                for (LocationListener listener : owner.listeners)
                {
                    listener.onLocationChanged(nextLocation);
                }

            }
            else
            {
                // No fix means the track has ended, so the schedule is cancelled.
                owner.scheduledTask.cancel(true);
            }
        }
        catch (Throwable e)
        {
        }
    }
}
