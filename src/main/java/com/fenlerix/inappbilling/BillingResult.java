package com.fenlerix.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service returns it (INAPP_PURCHASE_DATA): the product, the
 * purchase token that consumes it and the order id.
 */
public class BillingResult {

	final String sku;
	final String token;
	final String transactionId;

	BillingResult(String purchaseData) throws JSONException {
		JSONObject json = new JSONObject(purchaseData);
		// productId is required; without it the constructor throws JSONException.
		sku = json.getString("productId");
		// Falls back to a "token" key. With neither key the token is empty, and consume rejects it
		// with -1007.
		token = json.optString("purchaseToken", json.optString("token"));
		// Empty string when the purchase has no orderId.
		transactionId = json.optString("orderId");
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	public String getTransactionId() {
		return transactionId;
	}
}
