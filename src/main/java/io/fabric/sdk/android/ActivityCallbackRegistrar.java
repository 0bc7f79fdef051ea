/*
 * Registers an ActivityListener with the application's activity lifecycle events through a
 * LifecycleCallbackManager, and can later unregister all of them. On API levels below 14 no
 * manager exists, so registering returns false and unregistering does nothing.
 */
package io.fabric.sdk.android;

import android.app.Application;
import android.content.Context;
import android.os.Build;

public final class ActivityCallbackRegistrar {
    private final Application application;
    private LifecycleCallbackManager callbackManager;

    public ActivityCallbackRegistrar(Context context) {
        this.application = (Application) context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= 14) {
            this.callbackManager = new LifecycleCallbackManager(this.application);
        }
    }

    public final boolean registerCallbacks(ActivityListener listener) {
        // Returns false without the manager, or when the manager cannot register.
        return this.callbackManager != null && this.callbackManager.registerCallbacks(listener);
    }

    public final void unregisterCallbacks() {
        if (this.callbackManager != null) {
            this.callbackManager.unregisterCallbacks();
        }
    }
}
