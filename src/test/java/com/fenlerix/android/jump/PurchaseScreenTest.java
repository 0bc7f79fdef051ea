/*
 * Builds the purchase screen with device, partner and language extras and waits for its inventory
 * text to be filled. It then checks that pressing purchase writes a problem message into the
 * result view.
 */
package com.fenlerix.android.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.jump.activity.PurchaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.BillingServiceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class PurchaseScreenTest {

    @Test
    public void purchaseOnTheUnpaidStoreReportsAProblem() throws Exception {
        BillingServiceStandIn.install(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class)
                .putExtra("deviceId", "device").putExtra("partnerId", "partner").putExtra("keyLanguage", "fr");
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        TextView inventory = activity.findViewById(R.id.inventory);
        // The inventory text appears asynchronously. The loop sleeps and drains the main looper up
        // to 200 times of 10 ms, about two seconds, and stops as soon as any text is there.
        for (int i = 0; i < 200 && inventory.getText().length() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Only the heading with nothing listed after it, and the purchase below is then expected
        // to report a problem.
        assertEquals("Purchasable items:\n", inventory.getText().toString());
        activity.findViewById(R.id.purchase_button).performClick();
        TextView result = activity.findViewById(R.id.result_of_purchase);
        // The result is read right after the click without draining the looper, so the message
        // must be set synchronously.
        assertTrue(result.getText().toString().startsWith("A problem occurred."));
    }
}
