/*
 * Receives the result of an inventory query for the purchase screen. It stores the inventory on
 * the activity whatever the outcome. On success it lists each SKU in the inventory text,
 * tab-indented, one per line.
 */
package com.fenlerix.android.jump.activity;

import com.fenlerix.inappbilling.Inventory;
import com.fenlerix.inappbilling.Purchase;
import com.fenlerix.inappbilling.callbacks.InventoryListener;

final class InventoryQueryListener implements InventoryListener {
    final PurchaseActivity activity;

    InventoryQueryListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInventoryQueried(Purchase result, Inventory inventory) {
        // Stored before the helper check, so the activity keeps the latest inventory even once the
        // helper is gone.
        activity.inventory = inventory;
        if (activity.billingHelper != null) {
            if (!result.isSuccess()) {
                new StringBuilder().append("Problem on query: ").append(result.toString());
            } else {
                // List the purchasable items.
                String itemsOwned = "";
                for (int i = 0; i < activity.inventory.getSkuList().size(); i++) {
                    itemsOwned += "\t" + activity.inventory.getSkuList().get(i) + "\n";
                }
                // For SKUs a and b the text becomes "Purchasable items:\n\ta\n\tb\n".
                activity.inventoryText.setText("Purchasable items:\n" + itemsOwned);
            }
        }
    }
}
