/*
 * Runs on the handler's thread and passes the verification outcome, with the owner's billing
 * result, to the activity's consumeListener.
 */
package com.fenlerix.android.jump.activity;

final class VerificationResultDeliveryTask implements Runnable {
    final PurchaseVerificationTask owner;
    final boolean success;

    VerificationResultDeliveryTask(PurchaseVerificationTask owner, boolean success) {
        this.owner = owner;
        this.success = success;
    }

    @Override
    public final void run() {
        owner.activity.consumeListener.onBillingResult(owner.purchase, success);
    }
}
