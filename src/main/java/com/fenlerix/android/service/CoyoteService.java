/*
 * Base Android service that defers starting a subclass-supplied worker until the application has
 * finished initialising. If initialisation is done it starts the worker at once, or stops itself
 * when no engine exists; otherwise it registers a receiver for the startup action and waits.
 * Static counters track how many instances exist.
 */
package com.fenlerix.android.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.fenlerix.android.app.CoyoteApplication;

public abstract class CoyoteService extends Service {
    /**
     * Incremented in the constructor and decremented in finalize, so it counts instances not yet
     * garbage-collected; shared by all subclasses.
     */
    private static int liveInstances = 0;
    private static int createdCount = 0;
    private final int instanceId;

    /**
     * createWorker runs during field initialisation, before any subclass constructor body, so an
     * override must not rely on the subclass's own fields.
     */
    private CoyoteServiceBase worker = createWorker();
    private BroadcastReceiver startReceiver;

    public CoyoteService() {
        liveInstances += 1;
        createdCount += 1;
        instanceId = createdCount;
        new StringBuilder().append(instanceId).append(" constructor (").append(liveInstances).append(") ").append(this);
    }

    @Override
    protected void finalize() throws Throwable {
        liveInstances -= 1;
        new StringBuilder().append(instanceId).append(" finalize (").append(liveInstances).append(") ").append(this);
        super.finalize();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (CoyoteApplication.getInstance().isInitDone()) {
            new StringBuilder().append(instanceId).append(" Initialization done");
            if (CoyoteApplication.getInstance().getEngine() != null) {
                startImplementation();
            } else {
                stopSelf();
            }
        } else {
            new StringBuilder().append(instanceId).append(" Initialization not done");
            // Wait for the startup broadcast before starting
            startReceiver = new ServiceStartReceiver(this);
            registerReceiver(startReceiver, new IntentFilter("com.fenlerix.android.START_N3_STARTUP_ACTIVITY"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // worker is nulled afterwards, so a later startImplementation does nothing.
        if (worker.isAlive()) {
            worker.quit();
        }
        worker = null;
        // startReceiver is non-null only while waiting, because startImplementation clears it;
        // Android throws when a receiver is unregistered twice.
        if (startReceiver != null) {
            unregisterReceiver(startReceiver);
        }
    }

    /**
     * Drops the startup receiver first so it cannot fire again, then starts the worker.
     */
    final void startImplementation() {
        if (worker != null) {
            if (startReceiver != null) {
                unregisterReceiver(startReceiver);
                startReceiver = null;
            }
            new StringBuilder().append(instanceId).append(" startImplementation");
            worker.start();
        }
    }

    protected abstract CoyoteServiceBase createWorker();

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind to this service.
        return null;
    }
}
