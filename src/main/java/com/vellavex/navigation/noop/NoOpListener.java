/*
 * Implements Component with empty startup, shutdown and flush methods, so registering it adds
 * lifecycle hooks that do nothing.
 */
package com.vellavex.navigation.noop;

import com.vellavex.navigation.lifecycle.Component;
import com.vellavex.navigation.lifecycle.IocContainer;

public class NoOpListener implements Component {

    public final synchronized void flush() {
    }

    @Override
    public final void startup(IocContainer container) {
    }

    @Override
    public final void shutdown() {
    }

}
