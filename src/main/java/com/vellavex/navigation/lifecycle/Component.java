/*
 * Lifecycle the IocContainer drives: startup while it starts, shutdown when it stops.
 */
package com.vellavex.navigation.lifecycle;

public interface Component {

	public abstract void shutdown();

	public abstract void startup(IocContainer container);

}
