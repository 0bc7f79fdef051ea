/*
 * Runnable that ClientRouting.startRouteInternal posts on its callback executor. Unless the owner
 * is disposed, it stores the route's first audio name and data into the route held by
 * GuidanceModel. That route must exist, since getRoute() is dereferenced.
 */
package com.vellavex.navigation.route;

import com.vellavex.navigation.guidance.GuidanceModel;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.priretia.route.Route2;

@SuppressWarnings("synthetic-access")
final class FirstAudioNotifier implements Runnable {

    final ClientRouting owner;
    final Route2 route;

    FirstAudioNotifier(final ClientRouting owner, final Route2 route) {
        this.owner = owner;
        this.route = route;
    }

    public final void run() {
        if (!owner.disposed) {
            IocContainer.getStatic(GuidanceModel.class)
                .getRoute()
                .storeAudio(route.getFirstAudioName(), route.getFirstAudioData());
        }
    }
}
