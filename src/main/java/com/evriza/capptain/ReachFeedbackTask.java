/*
 * Builds a "reach" packet from kind, content id and status, puts the serialized extras in as
 * content when given, logs the values and sends it. Unlike the event tasks, it checks no name or
 * extras keys and sets no id or infoid attribute.
 */
package com.evriza.capptain;

import android.os.Bundle;

import com.evriza.capptain.util.BundleSerializer;

final class ReachFeedbackTask implements Runnable {

    final SessionBinder binder;
    final String kind;
    final String contentId;
    final String status;
    final Bundle extras;

    ReachFeedbackTask(SessionBinder binder, String s, String s1, String s2, Bundle bundle) {
        this.binder = binder;
        this.kind = s;
        this.contentId = s1;
        this.status = s2;
        this.extras = bundle;
    }

    @Override
    public final void run() {
        ChannelElement packet = new ChannelElement("reach");
        packet.setAttribute("kind", kind);
        packet.setAttribute("contentid", contentId);
        packet.setAttribute("status", status);
        // With no extras this stays null, so the packet has no content and the log shows
        // extras=null.
        String extrasString = null;
        if (extras != null) {
            extrasString = BundleSerializer.serialize(extras);
            packet.setContent(extrasString);
        }
        binder.logger.logInfo("Reach feedback: kind=" + kind + " contentid=" + contentId + " status=" + status + " extras=" + extrasString);
        binder.dispatcher.sendPacket(packet);
    }
}
