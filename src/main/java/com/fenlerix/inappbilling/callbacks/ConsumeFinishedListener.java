package com.fenlerix.inappbilling.callbacks;

import com.fenlerix.inappbilling.BillingResult;
import com.fenlerix.inappbilling.Purchase;

/**
 * A callback interface for reacting to finished consumption operations.
 */
public interface ConsumeFinishedListener {
    /**
     * Called once a consumption ends, with the purchase and its result.
     */
    public void onConsumeFinished(Purchase purchase, BillingResult result);
}
