package com.fenlerix.android.jump.activity;

import android.view.View;

/**
 * Same as the first button, but for "test_2".
 */
final class PurchaseActivity$3 implements View.OnClickListener {
    final PurchaseActivity activity;

    PurchaseActivity$3(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.retryCount = 0;
        activity.currentTaskText.setText("Purchasing.");

        if (!activity.purchaseInProgress) {
            activity.purchaseInProgress = true;
            activity.billingHelper.launchPurchaseFlow(activity, "test_2", activity.purchaseRequestCode,
                    activity.purchaseListener);
        }
    }
}
