package com.fenlerix.transport.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells whether the device has a connected network.
 */
public final class ConnectivityChecker {

    /** Any connected network. */
    public static final int DEFAULT_MODE = 0;

    /** The application context, set by the application when it starts. */
    public static Context context;

    private ConnectivityChecker() {
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // False when there is no manager, no active network, or the active network is not
        // connected.
        return info != null && info.isConnected();
    }

    public static boolean checkConnection(int mode) {
        // mode is ignored. The static context must be set before this call, or isOnline throws
        // NullPointerException.
        return isOnline(context);
    }

    /**
     * Checks the connection and hands the result to the callback on the main thread.
     */
    public static void checkConnectivity(final Context context, final ConnectivityCallback callback) {
        // Posted even when called on the main thread, so the callback always runs later, never
        // inside this call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onConnectivityChecked(isOnline(context));
            }
        });
    }
}
