package com.evriza.capptain.android.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Tells whether the code runs in the SDK's own ":Capptain" process, where the application skips
 * its own initialisation.
 */
public final class f {

    private f() {
    }

    public static boolean a(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName != null && process.processName.endsWith(":Capptain");
                }
            }
        }
        return false;
    }
}
