/*
 * Starts or resumes a session and records the named activity. An idle session has its alarms
 * cancelled, and a missing session is created with a startSession packet and registered for
 * real-time location. An activity packet goes out only when the name or serialized extras differ
 * from the last one reported.
 */
package com.evriza.capptain;

import android.os.Bundle;

import com.evriza.capptain.util.BundleSerializer;

final class StartActivityTask implements Runnable {

    private final SessionBinder binder;
    private final String name;
    private final Bundle extras;

    StartActivityTask(SessionBinder binder, String name, Bundle extras) {
        this.binder = binder;
        this.name = name;
        this.extras = extras;
    }

    @Override
    public final void run() {
        // Passing false allows a null name, which is logged as the default activity.
        SessionBinder.checkName(name, "startActivity", false);

        // Resuming cancels both countdowns, so a screen shown within the timeout keeps the same
        // session id.
        if (binder.sessionIdle) {
            new StringBuilder().append(binder.packageName).append(" continue session");
            binder.logger.logDebug("Session resumed");
            if (binder.idleAlarm.isScheduled()) {
                binder.idleAlarm.cancel();
            }
            binder.timeoutAlarm.cancel();
            binder.sessionIdle = false;
        }

        // A new session is tagged with the current info id.
        if (binder.sessionId == null) {
            binder.sessionId = SessionBinder.generateId();
            ChannelElement packet = new ChannelElement("startSession");
            packet.setAttribute("infoid", binder.infoId);
            packet.setAttribute("sid", binder.sessionId);
            binder.dispatcher.sendPacket(packet);
            if (name == null) {
                binder.logger.logInfo("Session started (default activity)");
            } else {
                binder.logger.logInfo("Session started");
            }
            RealTimeLocationManager.getInstance().registerApp(binder.packageName);
        }

        String emActivityExtras = extras == null ? null : BundleSerializer.serialize(extras);
        // String.valueOf maps null to "null", so two calls with a null name and no extras match,
        // and the second sends no activity packet.
        String name1 = String.valueOf(name);
        String name2 = String.valueOf(binder.activityName);
        String extras1 = String.valueOf(emActivityExtras);
        String extras2 = String.valueOf(binder.activityExtras);
        if (!name1.equals(name2) || !extras1.equals(extras2)) {
            binder.activityName = name;
            binder.activityExtras = emActivityExtras;
            ChannelElement packet = new ChannelElement("activity");
            packet.setAttribute("id", SessionBinder.generateId());
            packet.setAttribute("sid", binder.sessionId);
            packet.setAttribute("name", name);
            // Keys are checked only when a packet is about to be built, so a repeat of the current
            // activity skips the check.
            SessionBinder.checkKeys("startActivity", extras);
            packet.addExtras(extras);
            binder.logger.logInfo("Activity '" + (name == null ? "default" : name) + "' started");
            binder.dispatcher.sendPacket(packet);
        }
    }
}
