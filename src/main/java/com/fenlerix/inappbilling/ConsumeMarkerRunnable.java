/*
 * Runnable that pairs a consume task with its list of per-purchase results, for posting to a
 * Handler.
 */
package com.fenlerix.inappbilling;

import java.util.List;

final class ConsumeMarkerRunnable implements Runnable {
	
	final ConsumeRunnable owner;
	final List results;

	ConsumeMarkerRunnable(ConsumeRunnable owner, List results) {
		this.owner = owner;
		this.results = results;
	}

	@Override
	public final void run() {
	}
}
