/*
 * Delivers a query result and an inventory, which is null after a failed query, to the owner's
 * listener on the handler's thread.
 */
package com.fenlerix.inappbilling;

final class InventoryResultRunnable implements Runnable {
	
	final InventoryRunnable owner;
	final Purchase result;
	final Inventory inventory;

	InventoryResultRunnable(InventoryRunnable owner, Purchase result,
			Inventory inventory) {
		this.owner = owner;
		this.result = result;
		this.inventory = inventory;
	}

	@Override
	public final void run() {
		this.owner.listener.onInventoryQueried(this.result, this.inventory);
	}
}
