/*
 * Each received intent is copied, retargeted at GcmIntentService and given a numbered wake lock
 * kept in a static map. completeWakefulIntent reads that number from the copy's extras and
 * releases the lock. The map and the counter are shared statics, guarded by the map's monitor.
 */
package com.fenlerix.android;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Receives the push messages and hands them to GcmIntentService, keeping the device awake until
 * the service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static final String EXTRA_WAKE_LOCK_ID = "com.fenlerix.android.wakelockid";
    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
    /**
     * Starts at 1 because 0 is what completeWakefulIntent reads when the extra is missing.
     */
    private static int nextId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent).setComponent(new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName()));
        synchronized (wakeLocks) {
            int id = nextId++;
            service.putExtra(EXTRA_WAKE_LOCK_ID, id);
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "jump:gcm");
            // Not reference counted, so one release frees it, and the 60-second timeout releases
            // it anyway if the service never completes.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(60 * 1000);
            wakeLocks.put(id, wakeLock);
        }
        context.startService(service);
        setResultCode(android.app.Activity.RESULT_OK);
    }

    /**
     * Releases the wake lock taken for this intent in onReceive.
     */
    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            // false means the intent carried no wake lock id; true is returned even when no lock
            // is found for the id.
            return false;
        }
        synchronized (wakeLocks) {
            PowerManager.WakeLock wakeLock = wakeLocks.get(id);
            if (wakeLock != null) {
                wakeLock.release();
                wakeLocks.remove(id);
            }
        }
        return true;
    }
}
