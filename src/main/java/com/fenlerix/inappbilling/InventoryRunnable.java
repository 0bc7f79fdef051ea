/*
 * Background task that queries the helper's inventory and posts the outcome to the listener
 * through the Handler.
 */
package com.fenlerix.inappbilling;

import android.os.Handler;

import com.fenlerix.inappbilling.callbacks.InventoryListener;

final class InventoryRunnable implements Runnable {
	
	final InAppBillingHelper helper;
	final InventoryListener listener;
	final Handler handler;

	InventoryRunnable(InAppBillingHelper helper, InventoryListener listener,
			Handler handler) {
		this.helper = helper;
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public final void run() {
		// Success is assumed here; on failure the exception's result replaces it and inv stays
		// null.
		Purchase result = new Purchase(0, "Inventory refresh successful.");
		Inventory inv = null;
		try {
			inv = this.helper.queryInventory();
		}
		catch (InAppException ex) {
			result = ex.getResult();
		}
		// A disposed helper gets no callback, so the listener never hears of this query.
		if (this.helper.disposed) return;
		if (this.listener != null) {
			this.handler.post(new InventoryResultRunnable(this, result, inv));
		}
	}
}
