package com.fenlerix.android.jump.activity;

/**
 * Delivers the verification outcome on the handler's thread.
 */
final class PurchaseActivity$9$1 implements Runnable {
    final PurchaseActivity$9 owner;
    final boolean success;

    PurchaseActivity$9$1(PurchaseActivity$9 owner, boolean success) {
        this.owner = owner;
        this.success = success;
    }

    @Override
    public final void run() {
        owner.activity.consumeListener.onBillingResult(owner.purchase, success);
    }
}
