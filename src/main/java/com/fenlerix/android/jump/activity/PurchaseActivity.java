/*
 * Drives an in-app billing test screen. onCreate reads deviceId, partnerId and keyLanguage from
 * the intent extras, builds and initialises an InAppBillingHelper from those extras, starts its
 * setup with a BillingSetupListener, and wires four buttons to click listeners. The four listener
 * fields each receive this activity, so their callbacks can reach its views, helper and inventory.
 * sendPurchaseToServer posts purchase data to the configured server URL and retries according to
 * the returned error code. Activity results are forwarded to the helper, and the helper is
 * disposed in onDestroy.
 */
package com.fenlerix.android.jump.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlerix.android.app.jump.R;
import com.fenlerix.inappbilling.InAppBillingHelper;
import com.fenlerix.inappbilling.BillingResult;
import com.fenlerix.inappbilling.Inventory;
import com.fenlerix.inappbilling.callbacks.BillingResultListener;
import com.fenlerix.inappbilling.callbacks.ConsumeFinishedListener;
import com.fenlerix.inappbilling.callbacks.InventoryListener;
import com.fenlerix.inappbilling.callbacks.PurchaseFinishedListener;
import com.fenlerix.inappbilling.http.HttpJsonClient;

import java.io.IOException;

import org.json.JSONException;

public class PurchaseActivity extends AnimatedActivity {

    ProgressBar progressBar;
    TextView resultText, currentTaskText, inventoryText;
    String deviceId, partnerId;
    private String keyLanguage;
    /**
     * Pause between posts after a PURCHASE_KO_CSI reply.
     */
    private final int retryDelayMillis = 200;

    InAppBillingHelper billingHelper;
    Inventory inventory;

    int retryCount;
    int purchaseRequestCode = 1001;
    private String testPayload = "testingActivity";
    boolean purchaseInProgress = false;

    InventoryListener inventoryListener = new InventoryQueryListener(this);
    ConsumeFinishedListener purchaseListener = new PurchaseResultListener(this);
    BillingResultListener consumeListener = new VerificationResultListener(this);
    PurchaseFinishedListener consumeFinishedListener = new ConsumeResultListener(this);

    /**
     * Loops while attempts stays between 0 and 3 and no PURCHASE_OK has arrived. A null result, as
     * after a JSON or IO exception, counts as one attempt, and a PURCHASE_KO_CSI reply counts as
     * one attempt after a pause. With repeated CSI replies the server is posted four times
     * (attempts 0 to 3), then attempts reaches 4 and the method returns false. An OK on the first
     * post returns true.
     */
    final boolean sendPurchaseToServer(BillingResult purchase, Bundle b) {
        Bundle resultBundle = null;
        boolean done = false;
        int attempts = 0;
        do {
            try {
                resultBundle = HttpJsonClient.postJson(getString(R.string.purchase_server_url), b);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (resultBundle != null) {
                int responseCode = resultBundle.getInt("error_code");
                String errorDesc = resultBundle.getString("error_desc");
                String requestBody = resultBundle.getString("request");
                if (ResponseCode.PURCHASE_OK.getEnum() == responseCode) {
                    done = true;
                } else if (ResponseCode.PURCHASE_KO_CSI.getEnum() == responseCode) {
                    try {
                        Thread.sleep(retryDelayMillis);
                    } catch (InterruptedException e) {
                        e.getMessage();
                    }
                    attempts++;
                } else if (ResponseCode.PURCHASE_KO_IPT.getEnum() == responseCode) {
                    // Removes this purchase's SKU from the local inventory before attempts is set
                    // to 3.
                    inventory.erasePurchase(purchase.getSku());
                    attempts = 3;
                } else {
                    attempts = 3;
                }
            } else {
                attempts++;
            }
        } while (attempts >= 0 && attempts <= 3 && !done);
        return attempts < 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_layout);

        Button purchaseButton = (Button) findViewById(com.fenlerix.android.app.jump.R.id.purchase_button);
        Button purchaseButton2 = (Button) findViewById(com.fenlerix.android.app.jump.R.id.purchase_button_2);
        Button purchaseButtonLambda = (Button) findViewById(com.fenlerix.android.app.jump.R.id.purchase_not_listed_item);
        Button purchaseReset = (Button) findViewById(com.fenlerix.android.app.jump.R.id.reset_purchase);
        purchaseButton.setOnClickListener(new Test1PurchaseClickListener(this));
        purchaseButton2.setOnClickListener(new Test2PurchaseClickListener(this));
        purchaseButtonLambda.setOnClickListener(new UnlistedItemPurchaseClickListener(this));
        purchaseReset.setOnClickListener(new ResetPurchasesClickListener(this));
        currentTaskText = (TextView) findViewById(R.id.current_task);
        inventoryText = (TextView) findViewById(R.id.inventory);
        resultText = (TextView) findViewById(R.id.result_of_purchase);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The activity must be started with extras; getExtras returns null otherwise and the reads
        // below would throw.
        Bundle extras = getIntent().getExtras();
        deviceId = extras.getString("deviceId");
        partnerId = extras.getString("partnerId");
        keyLanguage = extras.getString("keyLanguage");

        // The helper is built from the same extras and init runs before startSetup.
        billingHelper = new InAppBillingHelper(this, extras);
        billingHelper.init();
        //reset;
        purchaseInProgress = false;

        currentTaskText.setText("Setting-up.");
        billingHelper.startSetup(new BillingSetupListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (billingHelper != null) {
            billingHelper.dispose();
            // Nulled so that a late onActivityResult skips the disposed helper.
            billingHelper = null;
        }
    }

    /**
     * Values are compared with the server's "error_code"; any code not listed here ends the retry
     * loop.
     */
    enum ResponseCode {
        PURCHASE_OK(0),
        PURCHASE_KO_CSI(1),
        PURCHASE_KO_IPT(2);

        private int mEnum;

        ResponseCode(int value) {
            this.mEnum = value;
        }

        public final int getEnum() {
            return mEnum;
        }
    }
}
