package com.fenlerix.android.service;

import android.app.Service;

/**
 * Service thread base for the product services: maps the setup and teardown steps of
 * CoyoteServiceBase onto the create, notification, state machine and destroy hooks.
 */
public abstract class BaseServiceImpl extends CoyoteServiceBase {

    public BaseServiceImpl(Service service) {
        super(service);
    }

    /**
     * Registers the receivers and threads of the product service; runs on the service thread once
     * the state machine exists.
     */
    protected abstract void onCreate();

    /**
     * Undoes onCreate; runs on teardown, before the base unregisters its own listeners.
     */
    protected void onDestroy() {
    }

    public abstract void startStateMachine();

    public abstract void checkMapUpdate();

    public abstract void showForegroundNotification();

    /**
     * Stops the product service; its worker then quits and announces "destroy".
     */
    protected final void shutdown() {
        // With no service, nothing is stopped.
        if (service != null) {
            service.stopSelf();
        }
    }

    @Override
    public void initDependencies() {
        onCreate();
    }

    @Override
    public void stopWatchdog() {
        // The base's watchdog stop is where the foreground notification is shown.
        showForegroundNotification();
    }

    @Override
    protected void onFinish() {
        // The state machine starts once the base has finished its setup.
        startStateMachine();
    }

    @Override
    public void onCartoUpdatesInstalled() {
        checkMapUpdate();
    }

    @Override
    protected void onSettingsChanged() {
        // Product teardown runs first, then the base's own handling.
        onDestroy();
        super.onSettingsChanged();
    }
}
