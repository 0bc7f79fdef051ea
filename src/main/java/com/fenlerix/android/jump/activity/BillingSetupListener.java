/*
 * On a successful result, shows a querying status and asks the activity's billing helper for the
 * inventory, answered through the activity's inventoryListener. A failed result leaves the screen
 * unchanged.
 */
package com.fenlerix.android.jump.activity;

import com.fenlerix.inappbilling.Purchase;
import com.fenlerix.inappbilling.callbacks.PurchaseListener;

final class BillingSetupListener implements PurchaseListener {
    final PurchaseActivity activity;

    BillingSetupListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPurchaseCompleted(Purchase result) {
        if (!result.isSuccess()) {
            new StringBuilder().append("Error during set-up: ").append(result);
        } else {
            activity.currentTaskText.setText("Querying inventory.");
            // With no helper, only the status text changes.
            if (activity.billingHelper != null) {
                activity.billingHelper.queryInventory(activity.inventoryListener);
            }
        }
    }
}
