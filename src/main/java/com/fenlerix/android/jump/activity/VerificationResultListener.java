/*
 * Reacts to the server verification outcome. A successful check with a live billing helper
 * consumes the purchase and reports to consumeFinishedListener. Otherwise the result text shows a
 * verification failure.
 */
package com.fenlerix.android.jump.activity;

import com.fenlerix.inappbilling.BillingResult;
import com.fenlerix.inappbilling.callbacks.BillingResultListener;

final class VerificationResultListener implements BillingResultListener {
    final PurchaseActivity activity;

    VerificationResultListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBillingResult(BillingResult purchase, boolean success) {
        if (success && activity.billingHelper != null) {
            activity.billingHelper.consume(purchase, activity.consumeFinishedListener);
        } else {
            activity.resultText.setText("A problem occurred during the verification of the in-app purchase.");
        }
    }
}
