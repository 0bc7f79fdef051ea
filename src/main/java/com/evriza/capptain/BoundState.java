/*
 * Binder state while intent receivers are registered. Location and network changes are acted on at
 * once. When the last receiver goes away, the unbind is scheduled, a live session starts its end
 * countdown, and the unbound state is returned. Each handler returns the state the binder stores
 * next.
 */
package com.evriza.capptain;

import com.evriza.capptain.android.service.DebugLogger;

final class BoundState extends BaseBinderState {

    final SessionBinder binder;

    BoundState(SessionBinder binder) {
        this.binder = binder;
    }

    @Override
    public final String toString() {
        return "Bound";
    }

    @Override
    public final BinderState onIntentUnregistered() {
        BinderState bz1 = this;
        // Only removing the last registered intent changes state; with receivers left, the binder
        // stays bound.
        if (binder.registeredIntents.isEmpty()) {
            long unbindTimeout;
            // A persistent binder is not scheduled to close here; UnboundState.onStopPersistent
            // posts the same task later.
            if (binder.persistent) {
                new StringBuilder().append("Binder ").append(binder.packageName).append(" unbound but persistent");
            } else {
                // The delay is 30000 ms, or the session timeout if that is larger while a session
                // exists, so a session end can fire before the close. For example, a timeout of
                // 45000 gives 45000 ms and the default 10000 gives 30000.
                unbindTimeout = 30000L;
                if (binder.sessionId != null) {
                    unbindTimeout = Math.max(30000L, binder.sessionTimeout);
                }
                new StringBuilder().append("Binder ").append(binder.packageName).append(" will be closed in ").append(unbindTimeout).append("ms");
                SessionBinder.mermaidHandler.postDelayed(binder.unbindTimeoutTask, unbindTimeout);
            }
            // An active, non-idle session gets its idle and end countdowns, as when the app leaves
            // an activity.
            if (binder.sessionId != null && !binder.sessionIdle) {
                binder.scheduleSessionEnd();
            }
            bz1 = binder.unboundState;
        }
        return bz1;
    }

    @Override
    public final BinderState onNetworkStateUpdated() {
        binder.updateInfo();
        return this;
    }

    @Override
    public final BinderState onLocationChanged(Place location, String id) {
        // The packet is sent only when putIfNew accepts this id, so a repeated location id sends
        // nothing.
        if (binder.idStore.putIfNew("locid", id)) {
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
    public final BinderState kill() {
        // closeChannel needs channel, and close sets it to null, so the listener must be told
        // first.
        binder.closeChannel();
        return binder.close();
    }
}
