/*
 * Owns the RequestManager used for guidance traffic: startup builds it for the configured guidance
 * host and port and starts it, and shutdown stops it if it was started and then drops it. Every
 * access goes through one lock, so getRequestManager never sees a half-built manager.
 */
package com.vellavex.navigation.guidance2;

import com.vellavex.config.Config;
import com.vellavex.navigation.http.RequestManager;
import com.vellavex.navigation.lifecycle.Component;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.navigation.platform.Platform;
import com.vellavex.navigation.platform.config.PlatformConfig;
import com.priretia.javax.microedition.util.Log;

public class GuidanceRequestManager implements Component {

    private Object lock = new Object();
    private RequestManager requestManager = null;

    public final void startup(IocContainer container) {
        synchronized (lock) {
            final PlatformConfig config = Platform.getApi(PlatformConfig.class);
            Log.debug(Log.GUIDANCE_REQUEST_MANAGER, "init new instance created");
            requestManager = new RequestManager(config.getString(Config.GUIDANCE_HOST), config.getInteger(Config.GUIDANCE_PORT));
            requestManager.start3("GuidanceRequestManager");
        }
    }

    public final void shutdown() {
        synchronized (lock) {
            Log.debug(Log.GUIDANCE_REQUEST_MANAGER, "shutdown");
            if (requestManager.isStarted()) {
                requestManager.stop();
            }
            requestManager = null;
        }
    }

    /**
     * Returns null outside the span between startup and shutdown, and callers such as
     * GuidanceHttpRequester.execute need it non-null.
     */
    public final RequestManager getRequestManager() {
        synchronized (lock) {
            return requestManager;
        }
    }
}
