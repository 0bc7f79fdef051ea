/*
 * Runs a background looper thread that holds a thread-safe queue of alert declaration listeners
 * and reacts to profile configuration updates from the application engine. The single instance is
 * created and started by the first getInstance call. Once its looper is ready, it creates a
 * main-thread handler and registers for the "AlertDeclarationConfig" key, and quit unregisters
 * that same key before stopping the thread. Updates for that key are handed to the main thread
 * through the handler.
 */
package com.fenlerix.android.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenlerix.library.common.listener.profile.UpdateProfileConfigListener;

import eu.rennorex.android.thread.WatchdogThread;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class AlertDeclarationController extends WatchdogThread implements UpdateProfileConfigListener {

    /**
     * Set by the first getInstance call and returned unchanged to every later caller.
     */
    private static AlertDeclarationController instance;

    private final Context appContext;
    private Handler mainHandler;
    
    /**
     * A concurrent queue, so listeners can be added or removed from any thread while a runnable
     * posted to the main thread iterates it.
     */
    final ConcurrentLinkedQueue<AlertDeclarationListener> declarations;

    private AlertDeclarationController(Context context) {
        super("DeclarationController");

        appContext = context.getApplicationContext();
        declarations = new ConcurrentLinkedQueue<AlertDeclarationListener>();
    }

    public static final AlertDeclarationController getInstance(Context context) {
        if (instance == null) {
            instance = new AlertDeclarationController(context);
            instance.start();

        }

        return instance;
    }

    @Override
    protected final void onLooperPrepared() {
        super.onLooperPrepared();

        getLooper();

        // The handler has to exist before the engine registration below, because onProfilesUpdated
        // posts through it.
        mainHandler = new Handler(Looper.getMainLooper());

        ((CoyoteApplication) appContext.getApplicationContext()).getEngine().registerProfileConfigListener("AlertDeclarationConfig", this);
    }

    @Override
    public final boolean quit() {
        ((CoyoteApplication) appContext.getApplicationContext()).getEngine().unregisterProfileConfigListener("AlertDeclarationConfig", this);

        return super.quit();
    }

    public final void addDeclaration(AlertDeclarationListener listener) {
        declarations.add(listener);
    }

    public final void removeDeclaration(AlertDeclarationListener listener) {
        declarations.remove(listener);
    }

    @Override
    public final void onProfilesUpdated(String pKey) {
        // Only the key this controller registered under is acted on; a null key throws
        // NullPointerException at this call.
        if (pKey.equals("AlertDeclarationConfig")) {
            Runnable updateRunnable;

            updateRunnable = new Runnable() {
                @Override
                public void run() {
                    for (AlertDeclarationListener listener : declarations) {
                    }
                }
            };
            mainHandler.post(updateRunnable);
        }
    }
    
}
