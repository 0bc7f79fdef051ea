/*
 * Sends an "event" packet attached to the current session. It needs a valid name and a started
 * session, and adds id, info id, location, session id and key-checked extras before logging and
 * sending.
 */
package com.evriza.capptain;

import android.os.Bundle;

final class SendSessionEventTask implements Runnable {

    final SessionBinder binder;
    final String name;
    final Bundle extras;

    SendSessionEventTask(SessionBinder binder, String s, Bundle bundle) {
        this.binder = binder;
        name = s;
        extras = bundle;
    }

    @Override
    public final void run() {
        SessionBinder.checkName(name, "sendSessionEvent", true);
        // Without a session the call is refused, because the packet must carry the sid set by
        // StartActivityTask.
        if (binder.sessionId == null) {
            throw new IllegalStateException("Cannot send session event: session not started");
        }
        ChannelElement packet = new ChannelElement("event");
        packet.setAttribute("id", SessionBinder.generateId());
        packet.setAttribute("infoid", binder.infoId);
        binder.addLocationInfo(packet);
        packet.setAttribute("sid", binder.sessionId);
        packet.setAttribute("name", name);
        SessionBinder.checkKeys("sendSessionEvent", extras);
        packet.addExtras(extras);
        binder.logger.logInfo("Event '" + name + "' (for Session) triggered");
        binder.dispatcher.sendPacket(packet);
    }
}
