/*
 * Launches the billing purchase flow for the "test_lambda" SKU with the activity's request code
 * and purchase listener. Each click resets retryCount and the status text, but a new flow starts
 * only when no purchase is in progress.
 */
package com.fenlerix.android.jump.activity;

import android.view.View;

final class UnlistedItemPurchaseClickListener implements View.OnClickListener {
    final PurchaseActivity activity;

    UnlistedItemPurchaseClickListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.retryCount = 0;
        activity.currentTaskText.setText("Purchasing.");
        if (!activity.purchaseInProgress) {
            // PurchaseResultListener clears this flag when the consume step ends.
            activity.purchaseInProgress = true;
            activity.billingHelper.launchPurchaseFlow(activity, "test_lambda", activity.purchaseRequestCode,
                    activity.purchaseListener);
        }
    }
}
