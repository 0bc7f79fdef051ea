package com.fenlerix.android.service.level;

import com.lordevia.time.Clock;
import com.fenlerix.library.common.model.location.LocationModel;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An utility class, responsible for tracking and managing the GPS signal quality, in order to estimate
 * and broadcast the current GPS signal level available.<br />
 *
 * The currently supported levels are :<br />
 *
 * <ul>
 * <li> GOOD : the most perfect grade</li>
 * <li> MEDIUM : the intermediate accuracy level</li>
 * <li> WRONG : the worst grade of signal</li>
 * <li> NONE : no usable signal</li>
 * </ul>
 *
 * The level is derived from the accuracy of the received fixes and degraded as the last fix gets older.
 */
public final class GpsLevelTracker {

    /**
     * Timer used to trigger checks
     */
    private Timer timer;

    /**
     * Last stored location, used as a reference to calculate data age
     */
    private LocationModel lastLocation;

    /**
     * Current defined GPS level
     */
    private GpsLevel level;

    /**
     * Does this component is currently running ?
     */
    private boolean running = false;

    /**
     * Reference time (start or last GPS lost notification) used to delay the GPS lost notifications
     */
    private long timerStartTime;

    /**
     * Time of the last received fix
     */
    private long lastFixTime = 0;

    /**
     * The component responsible for receiving and handling the dedicated events
     */
    private WeakReference<GpsLevelListener> listenerRef;

    /**
     * Default constructor
     */
    public GpsLevelTracker(GpsLevelListener listener) {
        // The listener is told NONE right away, before any fix is received.
        level    = GpsLevel.NONE;
        // Held weakly, so the tracker does not keep the listener alive; events are dropped once it
        // is collected.
        listenerRef = new WeakReference<GpsLevelListener>(listener);
        listener.onGpsLevelChanged(level);
    }

    /**
     * Access method for the current defined GPS level
     *
     * @return The current cached GPS level
     */
    public final GpsLevel getLevel() {
        return level;
    }

    /**
     * Launch the component, based on a timer to trigger timeout checks and level degradations
     */
    public final void start() {
        if(!running) {
            timerStartTime = System.currentTimeMillis();
            timer = new Timer();
            // First check runs 10 s after start, then every 10 s, on the timer's own thread.
            timer.scheduleAtFixedRate(new TimerTask() {
                                          @Override
                                          public final void run() {
                                              checkTimeouts();
                                          }
                                      },
                    10000, // Initial start delay
                    10000); // Loop interval delay
            running = true;
        }
    }

    /**
     * Stop this component, cancelling the timer and its tasks
     */
    public final void stop() {
        // A stopped tracker can be started again with a new timer.
        if(running && timer != null) {
            timer.cancel();
            timer.purge();
            running = false;
        }
    }

    /**
     * Process the check for the current signal timeouts in regard to the last received fixes. The age of the last received fix is used to degrade the grade of the GPS signal.
     */
    public final void checkTimeouts() {
        if(lastLocation != null) {
            long currentTime = Clock.now();
            // Fix age and time since the last lost notice, in whole seconds.
            long elapsed   = (currentTime - lastFixTime)/1000;
            long timerElapsed = (currentTime - timerStartTime)/1000;
            // After 120 s without a fix the level drops to NONE, and onGpsLost is sent at most
            // once every 120 s.
            if(elapsed > 120) {
                if(timerElapsed > 120) {
                    timerStartTime = Clock.now();
                    GpsLevelListener listener = listenerRef.get();
                    if(listener != null) {
                        listener.onGpsLost();
                    }
                }
                updateLevel(GpsLevel.NONE);
            }else if(elapsed > 80  && level.code > GpsLevel.WRONG.code  ) {
                updateLevel(GpsLevel.WRONG);
            }else if(elapsed > 40  && level.code > GpsLevel.MEDIUM.code ) {
                updateLevel(GpsLevel.MEDIUM);
            }else if(level.code > GpsLevel.MEDIUM.code) {
                updateLevel(GpsLevel.GOOD);
            }
        }
    }

    /**
     * Called with any received data and location fix.
     *
     * @param location The received location fix
     */
    public final void onLocationUpdate(LocationModel location) {
        // Ignores null locations, fix 0, and a repeat of the last fix time.
        if(location != null && location.getFix() != 0 && (lastLocation == null || lastLocation.getTime() != location.getTime())) {
            lastLocation = location;
            float accuracy = location.getAccuracy();
            // Accuracy under 50 is GOOD, under 80 MEDIUM, under 300 WRONG, else NONE.
            if(50 > accuracy) {
                updateLevel(GpsLevel.GOOD);
            }else if(80 > accuracy) {
                updateLevel(GpsLevel.MEDIUM);
            }else if(300 > accuracy) {
                updateLevel(GpsLevel.WRONG);
            }else{
                updateLevel(GpsLevel.NONE);
            }
            lastFixTime = location.getTime();
        }
    }

    private void updateLevel(GpsLevel newLevel) {
        // Listener is notified only on a real change.
        if (level.code != newLevel.code)
        {
            level = newLevel;
            GpsLevelListener listener = listenerRef.get();
            if(listener != null) {
                listener.onGpsLevelChanged(level);
            }
        }
    }
}
