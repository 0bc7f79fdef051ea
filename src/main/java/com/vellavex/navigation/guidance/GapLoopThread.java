package com.vellavex.navigation.guidance;

import com.vellavex.navigation.platform.thread.ThreadLoop;
import com.priretia.javax.microedition.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A thread that runs in the background to see if the guidance has been
 * starved due to a gap in location data. If so, it extrapolates a position
 * along the route.
 */
final class GapLoopThread extends ThreadLoop {

    /**
     * Creates a GAP Loop for the given inner Position Service.
     *
     * @param inner the inner position service
     */
    GapLoopThread(GpsPositionProvider inner) {
        super("GPS-GapLoop"); //$NON-NLS-1$
        owner = inner;
    }

    final GpsPositionProvider owner;

    /**
     * Date-formatter to use in log records.
     */
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS yyyy-MM-dd"); //$NON-NLS-1$

    /**
     * Runs one step of the loop: sleeps until a gap could have occurred, then
     * extrapolates if no fix or extrapolation happened in the meantime.
     *
     * @return always true, indicating do another
     * @throws InterruptedException
     */
    @Override
    protected final boolean step() throws InterruptedException {
        // Minimum time after the last fix before extrapolating.
        final long SLEEP_DRY_MILLIS = 1500L;

        // Need to sleep this long before next position could possibly be
        // valid.
        long sleepDelta;

        // Monotonic time taken under the lock.
        long elapsedWall;

        // The owner's timestamps are read under its lock so they stay consistent with each other.
        synchronized (owner) {
            long startWall = System.currentTimeMillis();
            // lastFixMillis and lastExtrapolatedMillis are compared against this monotonic
            // millisecond clock, not the wall clock, so they must be taken from the same source.
            long startClock = System.nanoTime() / 1000000L;

            elapsedWall = startClock;

            if (Log.EXTRAPOLATION.fineEnabled()) {
                Log.fine(Log.EXTRAPOLATION,
                        String.format(
                                "gap: elapsed=%d, last=%d, last-extra=%d, elapsed-last=%d", //$NON-NLS-1$ $NON-NLS-2$
                                new Object[]{
                                    Long.valueOf(elapsedWall),
                                    Long.valueOf(owner.lastMatchedTime),
                                    Long.valueOf(owner.lastExtrapolatedTime),
                                    Long.valueOf(elapsedWall - owner.lastMatchedTime),
                                }));
            }

            long nextWall;
            // A value of 0 means there has been no fix or no extrapolation yet.
            if (owner.lastMatchedTime == 0L) {
                // If no positions received, wait the full gap from now.
                nextWall = elapsedWall + SLEEP_DRY_MILLIS;
            } else if (owner.lastExtrapolatedTime == 0L) {
                // If nothing was extrapolated yet, wait the gap after the last fix.
                nextWall = owner.lastMatchedTime + SLEEP_DRY_MILLIS;
            } else {
                // Otherwise wait for the later of the gap after the last fix
                // and one second after the last extrapolation.
                nextWall = Math.max(owner.lastMatchedTime + SLEEP_DRY_MILLIS, owner.lastExtrapolatedTime + 1000L);
            }

            // Delta is how much time elapses until that time.
            sleepDelta = nextWall - elapsedWall;
        }

        // Only sleep if necessary.
        if (sleepDelta > 0L) {
            if (Log.EXTRAPOLATION.fineEnabled()) {
                Log.fine(Log.EXTRAPOLATION,
                        String.format(
                                "gap: start sleep=%d", //$NON-NLS-1$
                                new Object[]{
                                    Long.valueOf(sleepDelta),
                                }));
            }
            // Sleeps outside the lock so the provider can record new fixes in the meantime.
            sleep(sleepDelta);
        }

        // Lock and test state again after sleeping.
        synchronized (owner) {
            long nowWall = System.currentTimeMillis();
            long nowClock = System.nanoTime() / 1000000L;

            // Checked again after sleeping because a fix or an extrapolation may have arrived
            // during the sleep; extrapolates only when both gaps have fully elapsed.
            if (nowClock - owner.lastMatchedTime >= SLEEP_DRY_MILLIS &&
                    nowClock - owner.lastExtrapolatedTime >= 1000L) {
                if (Log.EXTRAPOLATION.debugEnabled()) {
                    String dateString = timeFormat.format(new Date(nowWall));
                    Log.debug(Log.EXTRAPOLATION,
                            "gap.extrapolate: " + dateString + " " + owner.position); //$NON-NLS-1$ $NON-NLS-2$
                }
                // Extrapolate the position along the route.
                owner.extrapolate(owner.route.getSnapshot(), nowClock, nowWall);
            } else {
                if (Log.EXTRAPOLATION.debugEnabled()) {
                    String dateString = timeFormat.format(new Date(nowWall));
                    Log.debug(Log.EXTRAPOLATION, "gap.idle: " + dateString + " " + owner.position);
                }
            }
            // Always true, so the loop keeps running until it is stopped from outside.
            return true;
        }
    }
}
