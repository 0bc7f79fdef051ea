/*
 * Callback interface with one method that receives the completed Purchase.
 */
package com.fenlerix.inappbilling.callbacks;

import com.fenlerix.inappbilling.Purchase;

public interface PurchaseListener {

    void onPurchaseCompleted(Purchase purchase);
}
