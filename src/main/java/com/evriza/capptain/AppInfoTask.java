/*
 * Serializes an app info bundle and rejects it if the text exceeds 1024 characters or a key is
 * malformed. Otherwise it logs the text and sends it as the content of an "appInfo" packet.
 */
package com.evriza.capptain;

import android.os.Bundle;

import com.evriza.capptain.util.BundleSerializer;

final class AppInfoTask implements Runnable {

    final Bundle appInfo;
    final SessionBinder binder;

    AppInfoTask(SessionBinder binder, Bundle bundle) {
        this.binder = binder;
        this.appInfo = bundle;
    }

    @Override
    public final void run() {
        ChannelElement packet = new ChannelElement("appInfo");
        String s = BundleSerializer.serialize(appInfo);
        // Size is checked on the serialized string before keys are checked, so an oversized bundle
        // fails on length first.
        if (s.length() > 1024) {
            throw new IllegalArgumentException("appInfo data is limited to " + 1024 + " characters.");
        }
        SessionBinder.checkKeys("sendAppInfo", appInfo);
        packet.setContent(s);
        binder.logger.logInfo("AppInfo triggered: " + s);
        binder.dispatcher.sendPacket(packet);
    }
}
