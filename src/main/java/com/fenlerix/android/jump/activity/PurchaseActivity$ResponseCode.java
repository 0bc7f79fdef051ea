package com.fenlerix.android.jump.activity;

/**
 * Numeric error_code values returned by the server; any other code ends retries.
 */
enum PurchaseActivity$ResponseCode {
    PURCHASE_OK(0),
    PURCHASE_KO_CSI(1),
    PURCHASE_KO_IPT(2);

    private int mEnum;

    PurchaseActivity$ResponseCode(int value) {
        this.mEnum = value;
    }

    public final int getEnum() {
        return mEnum;
    }
}
