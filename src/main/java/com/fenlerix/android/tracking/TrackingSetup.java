package com.fenlerix.android.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Chooses the analytics application id the Capptain service reports under.
 */
public final class TrackingSetup {

    private TrackingSetup() {
    }

    /**
     * Stores the id where the Capptain service reads its configuration, with the version code
     * that keeps it valid; the stored id wins over the "capptain:appId" manifest metadata.
     */
    public static void setCapptainId(Context context, String appId) {
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Stored as 0 when the package's own info cannot be read.
            versionCode = 0;
        }
        // The service finds this file only under this exact per-package name.
        SharedPreferences configuration = context.getSharedPreferences("capptain.configuration." + context.getPackageName(), 0);
        // commit() writes synchronously, so the id is on disk before this method returns.
        configuration.edit().putInt("versionCode", versionCode).putString("appId", appId).commit();
    }
}
