package com.vellavex.host;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out the handles of the map and navigation engine stand-ins: each object the engine would
 * create gets a distinct non-zero int.
 */
final class EngineHandles {

	private static final AtomicInteger LAST = new AtomicInteger();

	private EngineHandles() {}

	static int next() {
		return LAST.incrementAndGet();
	}
}
