/*
 * Background task that consumes each purchase through the helper and collects one result per
 * purchase. It then refreshes the helper once and posts the results to the listener on the given
 * Handler, unless the helper has been disposed.
 */
package com.fenlerix.inappbilling;

import android.os.Handler;

import com.fenlerix.inappbilling.callbacks.BillingMarkerListener;
import com.fenlerix.inappbilling.callbacks.PurchaseFinishedListener;

import java.util.ArrayList;
import java.util.List;

final class ConsumeRunnable implements Runnable {
	
	final InAppBillingHelper helper;
	final List purchases;
	final PurchaseFinishedListener listener;
	final Handler handler;
	final BillingMarkerListener multiListener;

	ConsumeRunnable(InAppBillingHelper helper, List purchases,
			PurchaseFinishedListener listener, Handler handler) {
		this.helper = helper;
		this.purchases = purchases;
		this.listener = listener;
		this.handler = handler;
		multiListener = null;
	}

	@Override
	public final void run() {
		// Holds one Purchase per input entry, in input order: either a code-0 success or the
		// exception's result.
		List results = new ArrayList();
		for (Object purchase : purchases) {
			try {
				// Each entry must be a BillingResult; a failed consume is recorded and the loop
				// goes on.
				this.helper.consume((BillingResult) purchase);
				results.add(new Purchase(0, "Successful consume of sku " + ((BillingResult) purchase).sku));
			}
			catch (InAppException ex) {
				results.add(ex.getResult());
			}
		}
		// Runs once after all consumes, even when every one of them failed.
		this.helper.refreshAfterConsume();
		// Checked after the refresh so that no callback is posted once the helper is disposed.
		if (this.helper.disposed) return;
		if (listener != null) {
			handler.post(new ConsumeResultRunnable(this, results));
		}
		if (this.helper.disposed) return;
		if (multiListener != null) {
			this.handler.post(new ConsumeMarkerRunnable(this, results));
		}
	}
}
