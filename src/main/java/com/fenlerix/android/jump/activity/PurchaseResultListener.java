/*
 * Handles the end of a consume step on the purchase screen. It clears the activity's
 * purchaseInProgress flag and shows either the SKU and token or an error in the result text. On
 * success it starts server verification on a new thread, whose result comes back through a Handler
 * created here.
 */
package com.fenlerix.android.jump.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.fenlerix.inappbilling.BillingResult;
import com.fenlerix.inappbilling.Purchase;
import com.fenlerix.inappbilling.callbacks.ConsumeFinishedListener;

final class PurchaseResultListener implements ConsumeFinishedListener {
    final PurchaseActivity activity;

    PurchaseResultListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConsumeFinished(Purchase purchase, BillingResult result) {
        // Cleared before the helper check, so a purchase button can launch a new flow whatever the
        // outcome.
        activity.purchaseInProgress = false;
        if (activity.billingHelper != null) {
            // The message depends on whether result is present. The verification branch below is
            // chosen by purchase.isSuccess() instead.
            if (result != null) {
                activity.resultText.setText("Purchase went well. \t\n"
                        + "Sku: " + result.getSku() + "\t\n"
                        + "Token:" + result.getToken());
            } else {
                activity.resultText.setText("A problem occurred. " +
                        "Item could not be purchased.");
            }
            if (!purchase.isSuccess()) {
                new StringBuilder().append("Purchase failed: ").append(purchase.toString());
            } else {
                //on appelle le serveur avec un handler post runnable
                activity.progressBar.setVisibility(View.VISIBLE);
                // The bundle carries the activity's device id under "imei", its partner id, and
                // the SKU, token and transaction id of the billing result.
                Bundle b = new Bundle();
                b.putString("imei", activity.deviceId);
                b.putString("partnerId", activity.partnerId);
                b.putString("productId", result.getSku());
                b.putString("token", result.getToken());
                b.putString("transactionId", result.getTransactionId());

                // Bound to the calling thread's looper, so the verification outcome is posted back
                // to this thread.
                final Handler handler = new Handler();
                activity.currentTaskText.setText("Communicating with server.");
                Thread purchaseThread = new Thread(new PurchaseVerificationTask(activity, result, b, handler));
                purchaseThread.start();
            }
        }
    }
}
