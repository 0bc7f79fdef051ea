package com.fenlerix.android.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Dispatches every IJumpTracker call to all registered trackers and keeps a cumulative tracked
 * time.
 */
public final class JumpTrackerProxy implements InvocationHandler {

    /**
     * Singleton
     */
    static JumpTrackerProxy instance;
    /**
     * Dispatcher
     */
    IJumpTracker proxy;
    /**
     * List of listeners for this proxy
     */
    private final List<NoOpJumpTracker> listeners = new ArrayList<NoOpJumpTracker>();
    /**
     * Cumulative tracked time in seconds
     */
    int totalTime;
    /**
     * Start time of the current measuring period
     */
    long sessionStart;

    /**
     * Synchronization interval for elapsed time in seconds
     */
    private final int syncIntervalSeconds = 300;

    /**
     * Scheduled task for elapsed time synchronization
     */
    private ScheduledFuture<?> scheduledTask;

    private JumpTrackerProxy() {
        // Every call on this proxy goes to invoke below.
        proxy = (IJumpTracker) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IJumpTracker.class}, this);
    }

    /**
     * Each call adds the given trackers again and starts another timer thread, so repeated calls
     * duplicate dispatch and time counting.
     */
    public static void init(Context context, List<NoOpJumpTracker> otherTracker) {
        Context ctx = context.getApplicationContext();
        if (instance == null) {
            instance = new JumpTrackerProxy();
        }
        for (NoOpJumpTracker tracker : otherTracker)
            instance.listeners.add(tracker);

        final SharedPreferences sharedPreferences = ctx.getSharedPreferences("trackerPref", Context.MODE_PRIVATE);
        // Restores the time saved by earlier runs, in seconds.
        instance.totalTime = sharedPreferences.getInt("totalTime", 0);
        instance.sessionStart = System.currentTimeMillis();
        // Every 300 s adds elapsed whole seconds, reports them and saves the total, for example
        // 3600 plus 300 gives 3900.
        instance.scheduledTask = Executors.newScheduledThreadPool(1).scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                long nextSessionStart = System.currentTimeMillis();
                long deltaTime = (nextSessionStart - instance.sessionStart)/1000;
                instance.totalTime += deltaTime;
                instance.proxy.trackProperty("cumulative_time", instance.totalTime);
                instance.sessionStart = nextSessionStart;

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("totalTime", instance.totalTime);
                editor.commit();
            }
        }, instance.syncIntervalSeconds, instance.syncIntervalSeconds, TimeUnit.SECONDS);
    }

    /**
     * Fails with a null pointer if init was never called.
     */
    public static IJumpTracker getTracker() {
        return instance.proxy;
    }

    /**
     * Dispatches each call made on the proxy to all registered trackers
     *
     * @param proxy  the proxy instance the method was invoked on
     * @param method invoked method
     * @param args   method invocation arguments
     * @return null
     */
    @Override
    public Object invoke(Object proxy, Method method, final Object... args) {
        for (final NoOpJumpTracker listener : listeners) {
            try {
                // The method is looked up on the tracker class, so it must be public with exactly
                // the same parameter types.
                Method m = listener.getClass().getMethod(method.getName(), method.getParameterTypes());
                m.invoke(listener, args);
            } catch (final Exception e) {
                // A failing or missing tracker method is ignored
            } catch (final Throwable e) {
                // A failing or missing tracker method is ignored
            }
        }
        // Always null, so only void methods are safe to declare on the interface.
        return null;
    }

    public static void trackActivity(Activity activity, String activityId) {
        // Throws IllegalArgumentException for an unknown name.
        instance.proxy.trackActivity(activity, IJumpTracker.ActivityId.valueOf(activityId));
    }
}
