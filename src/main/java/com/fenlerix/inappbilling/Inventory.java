package com.fenlerix.inappbilling;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the user owns, by product id.
 */
public class Inventory {

	/**
	 * One purchase per sku. LinkedHashMap keeps insertion order, so getSkuList lists skus in the
	 * order they were added.
	 */
	final Map<String, BillingResult> purchases = new LinkedHashMap<String, BillingResult>();

	void addPurchase(BillingResult purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	/** Forgets a purchase, once it has been consumed. */
	public void erasePurchase(String sku) {
		purchases.remove(sku);
	}

	public List<String> getSkuList() {
		// Returns a copy, so callers may erase purchases while walking the list.
		return new ArrayList<String>(purchases.keySet());
	}
}
