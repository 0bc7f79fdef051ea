/*
 * A RouteRequestBuilder that can be registered in the IocContainer; its startup and shutdown do
 * nothing.
 */
package com.vellavex.navigation.guidance2;

import com.vellavex.navigation.lifecycle.Component;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.priretia.routing.model.RouteRequestBuilder;

public class NullComponent extends RouteRequestBuilder implements Component {

	@Override
	public final void startup(IocContainer container) {
	}

	@Override
	public final void shutdown() {
	}

}
