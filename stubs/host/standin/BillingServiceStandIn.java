package standin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the store's in-app billing service (version 3). Nothing is ever paid: a buy
 * request answers "user canceled" (1). Only a test's own call to recordPurchase makes an item
 * owned; the owned items are listed by getPurchases and consumed by consumePurchase.
 */
public final class BillingServiceStandIn extends IInAppBillingService.Stub {

    private final Map<String, String> ownedByToken = new LinkedHashMap<>();
    private int orders;

    /** Makes the app's bind to the billing service reach this stand-in. */
    public static BillingServiceStandIn install(Application application) {
        BillingServiceStandIn service = new BillingServiceStandIn();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", "InAppBillingService"), service);
        return service;
    }

    /** A test's own purchase of sku; returns its token. */
    public synchronized String recordPurchase(String sku) {
        String token = "token-" + sku + "-" + (++orders);
        ownedByToken.put(token, "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token
                + "\",\"orderId\":\"order-" + orders + "\"}");
        return token;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        boolean owned = false;
        for (String data : ownedByToken.values()) {
            owned |= data.contains("\"productId\":\"" + sku + "\"");
        }
        result.putInt("RESPONSE_CODE", owned ? 7 : 1);
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        // Unlike the store's service, this gives no INAPP_PURCHASE_ITEM_LIST or
        // INAPP_DATA_SIGNATURE_LIST and ignores type and continuationToken, so owned subscriptions
        // are listed too.
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(ownedByToken.values()));
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ownedByToken.remove(purchaseToken) != null ? 0 : 8;
    }
}
