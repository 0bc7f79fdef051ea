/*
 * Sends an "error" packet attached to the current session. It needs a valid name and a started
 * session, and adds id, info id, location, session id and key-checked extras before logging and
 * sending.
 */
package com.evriza.capptain;

import android.os.Bundle;

final class SendSessionErrorTask implements Runnable {

    final SessionBinder binder;
    final String name;
    final Bundle extras;

    SendSessionErrorTask(SessionBinder binder, String s, Bundle bundle) {
        this.binder = binder;
        this.name = s;
        this.extras = bundle;
    }

    @Override
    public final void run() {
        SessionBinder.checkName(name, "sendSessionError", true);
        // The name is checked first, so a bad name throws IllegalArgumentException even when no
        // session exists.
        if (binder.sessionId == null) {
            throw new IllegalStateException("Cannot send session error: session not started");
        }

        ChannelElement packet = new ChannelElement("error");
        packet.setAttribute("id", SessionBinder.generateId());
        packet.setAttribute("infoid", binder.infoId);
        binder.addLocationInfo(packet);
        // The sid ties the error to the session that StartActivityTask opened.
        packet.setAttribute("sid", binder.sessionId);
        packet.setAttribute("name", name);
        SessionBinder.checkKeys("sendSessionError", extras);
        packet.addExtras(extras);
        binder.logger.logInfo("Error '" + name + "' (for Session) triggered");
        binder.dispatcher.sendPacket(packet);
    }
}
