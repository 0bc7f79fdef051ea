package com.fenlerix.inappbilling.callbacks;

import com.fenlerix.inappbilling.BillingResult;

/**
 * A callback interface for reacting to finished billing result queries.
 */
public interface BillingResultListener {
    /**
     * isFinished tells whether more results are still to come for the same query.
     */
    public void onBillingResult(BillingResult result, boolean isFinished);
}
