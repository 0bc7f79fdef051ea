/*
 * Polls a TelephonyManager on a timer until it yields an identifier, then passes its type and
 * value to a DeviceIdListener and cancels itself. Both objects are held only through weak
 * references, so the task never keeps them alive, and it cancels itself once either has been
 * collected. startTime, taken at construction, gives the elapsed seconds of each poll.
 */
package com.lordevia.service.android;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

final class DeviceIdPollTask extends TimerTask {

    private final WeakReference<TelephonyManager> managerRef;
    private final WeakReference<DeviceIdListener> listenerRef;
    private final long startTime;
    DeviceIdPollTask(TelephonyManager manager, DeviceIdListener listener) {
        this.startTime = System.currentTimeMillis();
        this.managerRef = new WeakReference<TelephonyManager>(manager);
        this.listenerRef = new WeakReference<DeviceIdListener>(listener);
    }

    @Override
    public final void run() {
        final TelephonyManager manager = this.managerRef.get();
        final DeviceIdListener listener = this.listenerRef.get();
        if (null != manager && null != listener) {
            final long currentTime = System.currentTimeMillis();
            // Integer division truncates to whole seconds, e.g. 2999 ms gives 2.
            final long waitTime = (currentTime - this.startTime) / 1000;
            manager.resolveIdentifier();
            // resolveIdentifier has to run before identifier is read; a null identifier means this
            // run found nothing, and the task stays scheduled for the next run.
            if (null != manager.identifier) {
                new StringBuilder("Device id is ").append(manager.identifier.value).append(" ")
                        .append(waitTime).append("s");
                //We got something, let's send the identifier
                listener.onIdentifierResolved(manager.identifier.type, manager.identifier.value);
                //and stop polling.
                this.cancel();
            } else {
                new StringBuilder("Device id is not available ").append(waitTime).append("s");
            }
        } else {
            this.cancel();
        }
    }

}
