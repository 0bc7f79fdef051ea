/*
 * Fires after the idle delay. If a session exists and is still idle, it clears the current
 * activity and sends an "idle" packet tagged with the session id; otherwise it does nothing.
 */
package com.evriza.capptain;

final class IdleTimeoutTask extends DelayedTask {

    final SessionBinder binder;

    IdleTimeoutTask(SessionBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void run() {
        if (binder.sessionIdle && binder.sessionId != null) {
            new StringBuilder().append(binder.packageName).append(" Idle timeout");
            // checkName rejects empty names, so any later activity differs from "" and is reported
            // again.
            binder.activityName = "";
            binder.activityExtras = null;
            ChannelElement packet = new ChannelElement("idle");
            packet.setAttribute("id", SessionBinder.generateId());
            packet.setAttribute("sid", binder.sessionId);
            binder.logger.logInfo("Session idled");
            binder.dispatcher.sendPacket(packet);
        }
    }
}
