/*
 * Runs a background looper thread that turns location, speed limit, GPS state and tunnel mode
 * broadcasts, plus engine overspeed updates, into speed panel values, and passes each change to
 * SpeedPanelListener objects on the main thread. Each callback first updates fields, then posts a
 * runnable to the main handler that walks the concurrent listener queue. The first getInstance
 * call creates and starts the single instance. onLooperPrepared ties the receivers to this looper
 * through CustomLocalBroadcastManager and registers with the engine, and quit undoes those
 * registrations before stopping the thread. addListener replays the current state to each new
 * listener.
 */
package com.fenlerix.android.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.broadcast.GpsStateBroadcastReceiver;
import com.fenlerix.android.app.broadcast.LocationBroadcastReceiver;
import com.fenlerix.android.app.broadcast.SpeedLimitBroadcastReceiver;
import com.fenlerix.android.app.broadcast.SpeedLimitListener2;
import com.fenlerix.android.app.broadcast.PhaseListener;
import com.fenlerix.android.app.broadcast.LocationListener2;
import com.fenlerix.android.app.intent.GpsStateIntent.GpsState;
import com.fenlerix.android.jump.service.CoyoteGuidance;
import com.fenlerix.android.jump.service.CoyoteGuidance.GuidanceState;
import com.fenlerix.android.ui.broadcast.TunnelModeBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.TunnelModeListener;
import com.fenlerix.library.common.listener.overspeed.OverspeedDisplayListener;
import com.fenlerix.library.common.model.overspeed.OverspeedDisplayModel;
import com.fenlerix.library.common.model.overspeed.OverspeedDisplayModel.OverspeedDisplayState;
import com.fenlerix.library.common.model.profile.AppProfileModel;
import com.rennorex.location.Location;

import eu.rennorex.android.thread.WatchdogThread;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class SpeedPanelController extends WatchdogThread implements SpeedLimitListener2, PhaseListener, LocationListener2, TunnelModeListener, OverspeedDisplayListener {

    private static SpeedPanelController instance;

    private final Context appContext;
    private Handler mainHandler;

    /**
     * Each receiver is built with the SPEED_PANEL_CONTROLLER tag that onLooperPrepared registers
     * for this thread's looper.
     */
    private final LocationBroadcastReceiver locationReceiver;
    private final SpeedLimitBroadcastReceiver speedLimitReceiver;
    private final GpsStateBroadcastReceiver gpsStateReceiver;
    private final TunnelModeBroadcastReceiver tunnelModeReceiver;

    private GpsState gpsState;
    /**
     * True only while the GPS state is FIX; location updates are ignored while it is false.
     */
    private boolean gpsFixed;

    /**
     * Starts at -1, so the first speed limit update with any other value is treated as a change.
     */
    private int rawSpeedLimit = -1;
    private int speedLimitType;
    
    /**
     * -1 means no previous reading. updateGpsState resets it on leaving FIX, so the first speed
     * after a new fix always differs from any non-negative reading and is posted.
     */
    private float lastSpeed = -1;
    private OverspeedDisplayState overspeedState = OverspeedDisplayState.UNKNOWN;
    
    /**
     * The listener queue and the three fields below are read by the posted runnables when they
     * run, not when they are posted. A listener therefore sees the latest value even if several
     * updates were queued.
     */
    final ConcurrentLinkedQueue<SpeedPanelListener> listeners;
    
    boolean gpsAvailable;
    int speedKmh;
    int displayedSpeedLimit;
    
    private SpeedPanelController(Context context) {
        super("SpeedPanelController");

        appContext = context.getApplicationContext();

        locationReceiver = new LocationBroadcastReceiver(ThreadCallback.SPEED_PANEL_CONTROLLER, this);
        speedLimitReceiver = new SpeedLimitBroadcastReceiver(ThreadCallback.SPEED_PANEL_CONTROLLER, this);
        gpsStateReceiver = new GpsStateBroadcastReceiver(ThreadCallback.SPEED_PANEL_CONTROLLER, this);
        tunnelModeReceiver = new TunnelModeBroadcastReceiver(ThreadCallback.SPEED_PANEL_CONTROLLER, this);

        listeners = new ConcurrentLinkedQueue<SpeedPanelListener>();
    }

    public static final SpeedPanelController getInstance(Context context) {
        if (instance == null) {
            instance = new SpeedPanelController(context);
            instance.start();
        }

        return instance;
    }

    @Override
    protected final void onLooperPrepared() {
        super.onLooperPrepared();

        getLooper();

        // The handler is created before the engine and broadcast registrations below, since every
        // callback posts through it.
        mainHandler = new Handler(Looper.getMainLooper());

        CustomLocalBroadcastManager broadcastManager = CustomLocalBroadcastManager.getInstance();
        // The thread is registered before the receivers that carry its SPEED_PANEL_CONTROLLER tag.
        broadcastManager.registerThread(CustomLocalBroadcastManager.ThreadCallback.SPEED_PANEL_CONTROLLER, getLooper());
        broadcastManager.registerReceiver(locationReceiver, LocationBroadcastReceiver.createIntentFilter());
        broadcastManager.registerReceiver(speedLimitReceiver, SpeedLimitBroadcastReceiver.createIntentFilter());
        broadcastManager.registerReceiver(gpsStateReceiver, GpsStateBroadcastReceiver.getIntentFilter());
        broadcastManager.registerReceiver(tunnelModeReceiver, TunnelModeBroadcastReceiver.createFilter());

        ((CoyoteApplication) appContext.getApplicationContext()).getEngine().registerOverspeedDisplayListener(this);
    }

    @Override
    public final boolean quit() {
        CustomLocalBroadcastManager broadcastManager = CustomLocalBroadcastManager.getInstance();
        // Unregistering from the broadcast manager is skipped when it returns null, but the engine
        // listener below is removed either way.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(locationReceiver);
            broadcastManager.unregisterReceiver(speedLimitReceiver);
            broadcastManager.unregisterReceiver(gpsStateReceiver);
            broadcastManager.unregisterReceiver(tunnelModeReceiver);

            getLooper();
            broadcastManager.unregisterThread(CustomLocalBroadcastManager.ThreadCallback.SPEED_PANEL_CONTROLLER);
        }

        ((CoyoteApplication) appContext.getApplicationContext()).getEngine().unregisterOverspeedDisplayListener(this);

        return super.quit();
    }


    /**
     * Called on the caller's thread, this pushes the current overspeed state, speed, speed limit
     * with its type, GPS availability and fix straight to the new listener, in that order. Until
     * the first updates arrive these are UNKNOWN, 0, 0 with type 0, false and false.
     */
    public final void addListener(SpeedPanelListener listener) {
        listeners.add(listener);
        listener.onOverspeedStateChanged(overspeedState);
        listener.onSpeedChanged(speedKmh);
        listener.onSpeedLimitChanged(displayedSpeedLimit, speedLimitType);
        listener.onGpsAvailabilityChanged(gpsAvailable);
        listener.onGpsFixChanged(gpsFixed);
    }

    public final void removeListener(SpeedPanelListener listener) {
        listeners.remove(listener);
    }


    @Override
    public final void onServiceUpdate(final boolean available) {
        gpsAvailable = available;
        // The delay depends on whether guidance is running, using the two GPS-loss durations from
        // the app profile.
        boolean guidanceOn = (CoyoteGuidance.getInstance().getState() == GuidanceState.RUNNING);
        AppProfileModel appProfile = CoyoteApplication.getInstance().getGuidanceService().getAppProfileModel();
        int delayTimeMs;

        if(guidanceOn) {
            delayTimeMs = appProfile.getGpsLossGuidanceOnMs();
        } else {
            delayTimeMs = appProfile.getGpsLossGuidanceOffMs();
        }

        // Regained availability is reported only after the delay, while loss is posted at once.
        // Because the runnable reads gpsAvailable when it runs, a loss arriving within the delay
        // makes both the immediate and the delayed runnable report false.
        if(available) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (SpeedPanelListener listener : listeners) {
                        listener.onGpsAvailabilityChanged(gpsAvailable);
                    }
                }
            }, delayTimeMs);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (SpeedPanelListener listener : listeners) {
                        listener.onGpsAvailabilityChanged(gpsAvailable);
                    }
                }
            });
        }

    }

    /**
     * The three phase callbacks map to GPS states: begin to LOST, suspend to FIX, finish to
     * DISPLAY.
     */
    @Override
    public final void onBegin() {
        updateGpsState(GpsState.LOST);
    }

    @Override
    public final void onSuspend() {
        updateGpsState(GpsState.FIX);
    }

    @Override
    public final void onFinish() {
        updateGpsState(GpsState.DISPLAY);
    }


    private void updateGpsState(GpsState newGpsState) {
    	final boolean fix = (newGpsState == GpsState.FIX);
    	
        // A repeated state is ignored, so listeners hear only transitions.
        if (gpsState != newGpsState) {
            gpsState = newGpsState;
          
            gpsFixed = fix;
            
            if (!fix) {
                lastSpeed = -1;
            }

            // LOST is never posted. After FIX then LOST, listeners still hold fix true until a
            // DISPLAY or a new FIX is posted, though speed updates stop at once because gpsFixed
            // is now false.
            if (newGpsState == GpsState.FIX || newGpsState == GpsState.DISPLAY) {
            	mainHandler.post(new Runnable() {
					@Override
					public void run() {
						for (SpeedPanelListener listener : listeners) {
							listener.onGpsFixChanged(fix);
						}
					}
				});
            }
        }
    }


    @Override
    public final void onSpeedLimit(final int speedLimitKmh, final int infoType) {
        // Change is detected on the raw value and type, not the displayed one. A switch from 0 to
        // -111 posts again even though both display as -1.
        if (rawSpeedLimit != speedLimitKmh || speedLimitType != infoType) {
            rawSpeedLimit = speedLimitKmh;
            speedLimitType = infoType;
            // 0 and -111 are shown as no limit (-1)
            displayedSpeedLimit = (speedLimitKmh == 0 || speedLimitKmh == -111) ? -1 : speedLimitKmh;
            mainHandler.post(new Runnable() {
				@Override
				public void run() {
					for (SpeedPanelListener listener : listeners) {
						// displayedSpeedLimit is read when the runnable runs, while infoType is
						// the value captured for this call.
						listener.onSpeedLimitChanged(displayedSpeedLimit, infoType);
					}
				}
			});
        }
    }
    
    @Override
    public final void onLocationChanged2(Location location) {
    	float speed = location.getSpeed();
    	
    	// Speed is taken only while fixed, and only when the raw float speed differs from the last
    	// one used.
    	if (gpsFixed && lastSpeed != speed) {
    		lastSpeed = speed;

    		// Negative conversions are clamped to 0, and the cast truncates, so a converted 59.9
    		// gives 59.
    		int convertedSpeed = Math.max((int) com.rennorex.units.speed.SpeedConverter.convert(speed, 0, 1), 0);
    		// Example: a converted 3 becomes 5, while 0 stays 0, so a stopped vehicle still shows
    		// zero.
    		if (convertedSpeed > 0 && convertedSpeed < 5) {
    			// On ne descend pas en dessous de 5 km/h
    			speedKmh = 5;
    		} else {
    			speedKmh = convertedSpeed;
    		}
    		
    		mainHandler.post(new Runnable() {
				@Override
				public void run() {
					for (SpeedPanelListener listener : listeners) {
						listener.onSpeedChanged(speedKmh);
					}
				}
			});
    	}
    }
    

    @Override
    public final void onCurrentOverspeedDisplay(OverspeedDisplayModel model) {
        // Both engine callbacks go through one path, so an initial state and later changes share
        // the same change check.
        onOverspeedDisplayChanged(model);
    }

    @Override
    public final void onOverspeedDisplayChanged(final OverspeedDisplayModel model) {
        String.format("OverspeedState old:%s new:%s", overspeedState.name(), model.getState().name());

        // Listeners are posted only when the state changes, and the runnable reads the state from
        // the model when it runs.
        if(overspeedState !=  model.getState()) {
            overspeedState = model.getState();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (SpeedPanelListener listener : listeners) {
                        listener.onOverspeedStateChanged(model.getState());
                    }
                }
            });
        }
    }
}
