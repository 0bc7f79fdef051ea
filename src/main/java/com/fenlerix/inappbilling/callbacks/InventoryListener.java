package com.fenlerix.inappbilling.callbacks;

import com.fenlerix.inappbilling.Inventory;
import com.fenlerix.inappbilling.Purchase;

/**
 * A callback interface for reacting to finished inventory queries.
 */
public interface InventoryListener {
    /**
     * Passes any new purchase along with the inventory that was queried.
     */
    public void onInventoryQueried(Purchase newPurchase, Inventory inventory);
}
