/*
 * Runs on the handler's thread and hands the first consume result and the first purchase to the
 * owner's listener.
 */
package com.fenlerix.inappbilling;

import java.util.List;

final class ConsumeResultRunnable implements Runnable {
	
	final ConsumeRunnable owner;
	final List results;

	ConsumeResultRunnable(ConsumeRunnable owner, List results) {
		this.owner = owner;
		this.results = results;
	}

	@Override
	public final void run() {
		// Both lists must hold at least one entry, or get(0) throws.
		this.owner.listener.onPurchaseFinished((Purchase) this.results.get(0), (BillingResult) this.owner.purchases.get(0));
	}

}
