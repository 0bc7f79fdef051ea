/*
 * Drives the simulated position source on its own thread. Each step advances the simulator along
 * the route, fires one sensor update, then waits out the rest of a one-second interval measured
 * from that update's timestamp.
 */
package com.vellavex.navigation.guidance;

import com.vellavex.navigation.platform.thread.ThreadLoop;
import com.priretia.javax.microedition.util.Log;

/**
 * generate sensor updates at a constant time interval thru the fireSensorUpdate() method  
 */
final class GpsSimulationThread extends ThreadLoop
{
    final GpsSimulator owner;

    public GpsSimulationThread(GpsSimulator owner)
    {
        super("GPSSimulation");
        this.owner = owner;
    }

    @Override
    protected final boolean step() throws InterruptedException
    {
    	owner.updatePosition();
    	owner.fireSensorUpdate();
        final long now = System.currentTimeMillis();
        // fireSensorUpdate has just set lastUpdateTime, so the wake time is one second after this
        // fix. If the two calls took 200 ms, the wait is about 800 ms; if they took more than a
        // second, there is no wait.
        final long wakeTime = owner.lastUpdateTime + 1000L;
        if (wakeTime > now)
        {
        	if (Log.SIMULATION.debugEnabled()) Log.debug(Log.SIMULATION, "sleep " + (wakeTime - now));
            sleep(wakeTime - now);
            if (Log.SIMULATION.fineEnabled()) Log.fine(Log.SIMULATION, "sleep done " + (wakeTime - now));
        }
        return true;
    }
}
