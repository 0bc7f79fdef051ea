/*
 * Binder state with no registered intent receivers, waiting for the unbind timeout. The first
 * registration cancels that timeout and reopens the binder. Network and location updates are acted
 * on only for persistent binders, and stopping persistence schedules the unbind skipped while
 * persistent. kill closes the channel and the binder.
 */
package com.evriza.capptain;

import com.evriza.capptain.android.service.DebugLogger;

import junit.framework.Assert;

final class UnboundState extends BaseBinderState {

    final SessionBinder binder;

    UnboundState(SessionBinder binder) {
        this.binder = binder;
    }

    @Override
    public final String toString() {
        return "Unbound";
    }

    @Override
    public final BinderState onIntentRegistered() {
        // registerIntent adds before calling here, so the set must hold exactly this first
        // receiver.
        Assert.assertEquals(1, binder.registeredIntents.size());
        // Removing the task keeps a pending close from firing after the binder is reopened.
        SessionBinder.mermaidHandler.removeCallbacks(binder.unbindTimeoutTask);
        return binder.open();
    }

    @Override
    public final BinderState onIntentUnregistered() {
        Assert.fail("Cannot unregister intent when binder unbound.");
        return this;
    }

    @Override
    public final BinderState onNetworkStateUpdated() {
        // Only a persistent binder keeps sending info while unbound.
        if (binder.persistent) {
            binder.updateInfo();
        }
        return this;
    }

    @Override
    public final BinderState onLocationChanged(Place location, String id) {
        // The persistent flag and the id check must both pass, so a non-persistent binder stays
        // silent and a seen id is not resent.
        if (binder.persistent && binder.idStore.putIfNew("locid", id)) {
            ChannelElement packet = new ChannelElement("location");
            packet.setAttribute("id", SessionBinder.generateId());
            packet.setAttribute("locid", id);
            packet.setLocation(location.toLocationString());
            if (DebugLogger.enabled) {
                StringBuilder s = new StringBuilder();
                s.append("Location triggered:");
                s.append(" countryCode=").append(location.getCountryCode());
                s.append(" region=").append(location.getRegion());
                s.append(" locality=").append(location.getLocality());
                binder.logger.logInfo(s.toString());
            }
            binder.dispatcher.sendPacket(packet);
        }
        return this;
    }

    @Override
    public final BinderState onStopPersistent() {
        // stopPersistent clears the flag only after this call, so it is still true here for a
        // binder that was persistent.
        if (binder.persistent) {
            // Same delay rule as BoundState: 30000 ms, or the session timeout if that is larger
            // while a session exists.
            long unbindTimeout = 30000L;
            if (binder.sessionId != null) {
                unbindTimeout = Math.max(30000L, binder.sessionTimeout);
            }
            new StringBuilder().append("Binder ").append(binder.packageName).append(" will be closed in ").append(unbindTimeout).append("ms");
            SessionBinder.mermaidHandler.postDelayed(binder.unbindTimeoutTask, unbindTimeout);
        }
        return this;
    }

    @Override
    public final BinderState kill() {
        binder.closeChannel();
        return binder.close();
    }
}
