/*
 * Runs server verification of a purchase off the calling thread. It passes the billing result and
 * bundle to the activity's sendPurchaseToServer, then posts the boolean outcome through the given
 * handler as a VerificationResultDeliveryTask.
 */
package com.fenlerix.android.jump.activity;

import android.os.Bundle;
import android.os.Handler;

import com.fenlerix.inappbilling.BillingResult;

final class PurchaseVerificationTask implements Runnable {
    final PurchaseActivity activity;
    final BillingResult purchase;
    final Bundle bundle;
    final Handler handler;

    PurchaseVerificationTask(PurchaseActivity activity, BillingResult purchase, Bundle bundle, Handler handler) {
        this.activity = activity;
        this.purchase = purchase;
        this.bundle = bundle;
        this.handler = handler;
    }

    @Override
    public final void run() {
        boolean success = activity.sendPurchaseToServer(purchase, bundle);
        handler.post(new VerificationResultDeliveryTask(this, success));
    }
}
