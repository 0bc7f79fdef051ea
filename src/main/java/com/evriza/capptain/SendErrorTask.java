/*
 * Sends an "error" packet that belongs to no session or job. The name is checked, then the packet
 * gets a fresh id, the current info id, a location id when one is known, the name, and the extras
 * after their keys are checked.
 */
package com.evriza.capptain;

import android.os.Bundle;

final class SendErrorTask implements Runnable {

    final SessionBinder binder;
    final String name;
    final Bundle extras;

    SendErrorTask(SessionBinder binder, String s, Bundle bundle) {
        this.binder = binder;
        this.name = s;
        this.extras = bundle;
    }

    @Override
    public final void run() {
        SessionBinder.checkName(name, "sendError", true);
        ChannelElement packet = new ChannelElement("error");
        packet.setAttribute("id", SessionBinder.generateId());
        packet.setAttribute("infoid", binder.infoId);
        // This may also push a pending location through the state's location handler before
        // tagging the packet.
        binder.addLocationInfo(packet);
        packet.setAttribute("name", name);
        SessionBinder.checkKeys("sendError", extras);
        packet.addExtras(extras);
        binder.logger.logInfo("Error '" + name + "' triggered");
        binder.dispatcher.sendPacket(packet);
    }
}
