/*
 * Runs the billing helper's setup, purchase, inventory and consume calls against a billing service
 * installed on the application. It shows that an unpaid purchase fails, and that a recorded
 * purchase is listed and then gone once consumed. Setup must succeed before the other calls. The
 * callbacks that come back later are waited for through await, which also idles the main looper.
 */
package com.fenlerix.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.fenlerix.inappbilling.callbacks.InventoryListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import standin.BillingServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingHelperTest {

    /**
     * Polls up to 200 times, 10 ms apart, and idles the main looper so posted callbacks can run.
     * It returns null if nothing arrived in about 2 s.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return ref.get();
    }

    private static Inventory inventory(InAppBillingHelper helper) throws InterruptedException {
        final AtomicReference<Inventory> result = new AtomicReference<>();
        helper.queryInventory(new InventoryListener() {
            @Override
            public void onInventoryQueried(Purchase status, Inventory inventory) {
                result.set(inventory);
            }
        });
        return await(result);
    }

    @Test
    public void unpaidPurchaseFailsAndARecordedPurchaseIsListedThenConsumed() throws Exception {
        // The returned handle is used further down to mark a product as bought.
        BillingServiceStandIn store = BillingServiceStandIn.install(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InAppBillingHelper helper = new InAppBillingHelper(activity, new Bundle());
        helper.init();
        AtomicReference<Purchase> setup = new AtomicReference<>();
        helper.startSetup(setup::set);
        assertTrue(await(setup).isSuccess());

        AtomicReference<Purchase> bought = new AtomicReference<>();
        AtomicReference<BillingResult> boughtItem = new AtomicReference<>();
        // The outcome is checked without await because the callback has already run when the call
        // returns: status failed and no item.
        helper.launchPurchaseFlow(activity, "test_1", 1001, (status, item) -> { bought.set(status); boughtItem.set(item); });
        assertFalse(bought.get().isSuccess());
        assertNull(boughtItem.get());
        assertTrue(inventory(helper).getSkuList().isEmpty());

        // Once recorded, the next inventory query lists test_1.
        store.recordPurchase("test_1");
        Inventory owned = inventory(helper);
        assertEquals(Collections.singletonList("test_1"), owned.getSkuList());
        AtomicReference<Purchase> consumed = new AtomicReference<>();
        // The purchase comes from the inventory's purchases map, keyed by product id.
        helper.consume(owned.purchases.get("test_1"), (status, item) -> consumed.set(status));
        assertTrue(await(consumed).isSuccess());
        assertTrue(inventory(helper).getSkuList().isEmpty());
    }
}
