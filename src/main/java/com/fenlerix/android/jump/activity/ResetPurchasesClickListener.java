/*
 * On click, zeroes retryCount, shows "Resetting." and resets purchases through the activity's
 * billing helper. A RemoteException is only printed.
 */
package com.fenlerix.android.jump.activity;

import android.os.RemoteException;
import android.view.View;

final class ResetPurchasesClickListener implements View.OnClickListener {
    final PurchaseActivity activity;

    ResetPurchasesClickListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Zeroing gives the next failed purchase its full set of verification retries.
        activity.retryCount = 0;
        activity.currentTaskText.setText("Resetting.");
        try {
            activity.billingHelper.resetPurchases();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
