/*
 * Callbacks through which NavigationApp reports setup, loading, readiness, route results and
 * arrival to the object that started it.
 */
package com.vellavex.navigation.main;

import com.vellavex.guidance.GuidanceAPIError;

public interface AppStateListener {

    void onSetupRequired();

    void onSetupFailed2(GuidanceAPIError e);

    void onLoadingChanged(boolean loading);

    void onReady();

    void onRouteFailed2(GuidanceAPIError e);

    void onRouteAvailable2();

    void onDestinationReached2();
}
