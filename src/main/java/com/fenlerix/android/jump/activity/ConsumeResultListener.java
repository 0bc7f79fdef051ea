/*
 * Handles the end of a purchase flow on the purchase screen. On success it removes the SKU from
 * the activity's inventory and queries the inventory again through the activity's
 * inventoryListener. On failure it re-runs server verification on a new thread, counting attempts
 * in the activity's retryCount. Once the retries are used up, it reports failure in the status and
 * result texts.
 */
package com.fenlerix.android.jump.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.fenlerix.inappbilling.BillingResult;
import com.fenlerix.inappbilling.Purchase;
import com.fenlerix.inappbilling.callbacks.PurchaseFinishedListener;

final class ConsumeResultListener implements PurchaseFinishedListener {
    final PurchaseActivity activity;

    ConsumeResultListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPurchaseFinished(Purchase purchase, BillingResult result) {
        // Nothing is updated once the activity's billing helper is gone.
        if (activity.billingHelper != null) {
            activity.progressBar.setVisibility(View.GONE);
            if (purchase.isSuccess()) {
                activity.inventory.erasePurchase(result.getSku());
                activity.currentTaskText.setText("Purchase succeeded.");
                activity.resultText.setText("The in-app is now unlocked.");

                // Overwrites the success message just set, so only resultText keeps the unlock
                // message.
                activity.currentTaskText.setText("Updating inventory.");
                if (activity.billingHelper != null) {
                    activity.billingHelper.queryInventory(activity.inventoryListener);
                }
            } else if (activity.retryCount <= 3) {
                // Retry the server verification
                activity.retryCount++;
                // retryCount is tested before the increment, so values 0 to 3 each allow one more
                // attempt. Starting from 0 after a click, four retries run before the failure
                // branch is taken.
                try {
                    Thread.sleep(200L);
                    activity.progressBar.setVisibility(View.VISIBLE);
                    // Same keys as the first verification in PurchaseResultListener: device id
                    // under "imei", partner id, and the SKU, token and transaction id of the
                    // billing result.
                    Bundle b = new Bundle();
                    b.putString("imei", activity.deviceId);
                    b.putString("partnerId", activity.partnerId);
                    b.putString("productId", result.getSku());
                    b.putString("token", result.getToken());
                    b.putString("transactionId", result.getTransactionId());

                    // Created on the calling thread, so PurchaseVerificationTask posts its outcome
                    // back to this thread's looper.
                    final Handler handler = new Handler();
                    activity.currentTaskText.setText("Communicating with server.");
                    Thread purchaseThread = new Thread(new PurchaseVerificationTask(activity, result, b, handler));
                    purchaseThread.start();
                } catch (InterruptedException e) {
                    e.getMessage();
                }
            } else {
                activity.currentTaskText.setText("Consummation failed.");
                activity.resultText.setText("Something went wrong with consummation. Please retry later");
            }
        }
    }
}
