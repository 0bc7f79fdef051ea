package com.fenlerix.inappbilling.callbacks;

import com.fenlerix.inappbilling.BillingResult;
import com.fenlerix.inappbilling.Purchase;

/**
 * A callback interface for reacting to finished in-app purchases.
 */
public interface PurchaseFinishedListener {
    /**
     * Called once a purchase ends, with the purchase and its billing result.
     */
    public void onPurchaseFinished(Purchase purchase, BillingResult result);
}
