/*
 * Sends an "event" packet that belongs to no session or job. It carries a fresh id, the current
 * info id, a location id when one is known, the checked name, and extras whose keys must pass
 * checkKeys.
 */
package com.evriza.capptain;

import android.os.Bundle;

final class SendEventTask implements Runnable {

    final SessionBinder binder;
    final String name;
    final Bundle extras;

    SendEventTask(SessionBinder binder, String s, Bundle bundle) {
        this.binder = binder;
        name = s;
        extras = bundle;
    }

    @Override
    public final void run() {
        SessionBinder.checkName(name, "sendEvent", true);
        ChannelElement packet = new ChannelElement("event");
        packet.setAttribute("id", SessionBinder.generateId());
        packet.setAttribute("infoid", binder.infoId);
        binder.addLocationInfo(packet);
        packet.setAttribute("name", name);
        SessionBinder.checkKeys("sendEvent", extras);
        // Keys are checked before addExtras, so an invalid key throws before anything is sent.
        packet.addExtras(extras);
        binder.logger.logInfo("Event '" + name + "' triggered");
        binder.dispatcher.sendPacket(packet);
    }
}
