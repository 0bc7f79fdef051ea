/*
 * Launches the billing purchase flow for the "test_1" SKU with the activity's request code and
 * purchase listener. Every click resets retryCount and sets the status text, but a flow starts
 * only when none is in progress.
 */
package com.fenlerix.android.jump.activity;

import android.view.View;

final class Test1PurchaseClickListener implements View.OnClickListener {
    final PurchaseActivity activity;

    Test1PurchaseClickListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.retryCount = 0;
        activity.currentTaskText.setText("Purchasing.");
        if (!activity.purchaseInProgress) {
            // PurchaseResultListener clears this flag when the consume step ends.
            activity.purchaseInProgress = true;
            activity.billingHelper.launchPurchaseFlow(activity, "test_1", activity.purchaseRequestCode,
                    activity.purchaseListener);
        }
    }
}
