/*
 * Runnable that ClientRouting.startRouteInternal posts on its callback executor. Unless the owner
 * is disposed, it stores the route's last audio name and data into the route held by
 * GuidanceModel. That route must exist, since getRoute() is dereferenced.
 */
package com.vellavex.navigation.route;

import com.vellavex.navigation.guidance.GuidanceModel;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.priretia.route.Route2;

@SuppressWarnings("synthetic-access")
final class LastAudioNotifier implements Runnable {

    final ClientRouting owner;
    final Route2 route;

    LastAudioNotifier(final ClientRouting r, final Route2 route) {
        owner = r;
        this.route = route;
    }

    public final void run() {
        if (!owner.disposed) {
            IocContainer.getStatic(GuidanceModel.class)
                .getRoute()
                .storeAudio(route.getLastAudioName(), route.getLastAudioData());
        }
    }
}
