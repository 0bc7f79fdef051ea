/*
 * A caller first calls init on the thread that should receive results, then startSetup to bind the
 * billing service; checkSetup guards the later service calls and fails until the service is set,
 * setup is marked done and dispose has not run since init. A purchase is started by
 * launchPurchaseFlow and finished in handleActivityResult, which share the request code and
 * listener kept in fields. queryInventory and consume each have a blocking form that throws
 * InAppException and a listener form that runs it on a new thread with the handler from init.
 * Negative response codes are local failures; the others come from the service.
 */
package com.fenlerix.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.fenlerix.inappbilling.callbacks.ConsumeFinishedListener;
import com.fenlerix.inappbilling.callbacks.InventoryListener;
import com.fenlerix.inappbilling.callbacks.PurchaseFinishedListener;
import com.fenlerix.inappbilling.callbacks.PurchaseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the store's in-app billing service (version 3): binds to it, checks support, launches
 * purchases, queries the owned items and consumes them. Queries and consumes run off the UI
 * thread and report back through a handler of the thread that called init.
 */
public class InAppBillingHelper {

	/**
	 * Product type passed to every getBuyIntent and getPurchases call, so subscriptions are never
	 * queried here.
	 */
	static final String ITEM_TYPE_INAPP = "inapp";

	final Context context;
	/** The screen's extras; its deviceId goes with each purchase as developer payload. */
	final Bundle extras;
	IInAppBillingService service;
	SetupServiceConnection serviceConnection;
	boolean disposed;
	boolean setupDone;
	/** Set while a consume runs, cleared when it has gone through every purchase. */
	boolean consumeInProgress;
	Handler handler;

	int purchaseRequestCode;
	ConsumeFinishedListener purchaseListener;

	public InAppBillingHelper(Activity activity, Bundle extras) {
		// Only the application context is kept, so binding and unbinding do not depend on the
		// activity passed in.
		this.context = activity.getApplicationContext();
		this.extras = extras;
	}

	public void init() {
		disposed = false;
		// A Handler created here is bound to the calling thread's looper, so that thread must have
		// one.
		handler = new Handler();
	}

	public void startSetup(PurchaseListener listener) {
		serviceConnection = new SetupServiceConnection(this, listener);
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		if (!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE) && listener != null) {
			// bindService returning false means no connection will arrive, so the listener hears
			// of it at once with code 3; with a null listener the failure is silent.
			listener.onPurchaseCompleted(new Purchase(3, "Billing service unavailable on device."));
		}
	}

	void onBillingSupported() {
		setupDone = true;
	}

	public void dispose() {
		setupDone = false;
		if (serviceConnection != null && service != null) {
			context.unbindService(serviceConnection);
		}
		// Once set, checkSetup fails until init clears it and setup is marked done again.
		disposed = true;
		service = null;
		serviceConnection = null;
		purchaseListener = null;
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, ConsumeFinishedListener listener) {
		try {
			checkSetup();
			// With no extras the developer payload is null.
			Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP,
					extras == null ? null : extras.getString("deviceId"));
			// A non-zero code returns before the request code and listener are stored, so
			// handleActivityResult will not claim a later result for this launch.
			int response = responseCode(buyIntentBundle);
			if (response != 0) {
				listener.onConsumeFinished(new Purchase(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			purchaseRequestCode = requestCode;
			// Only one purchase can be pending: a second launch replaces the request code and
			// listener of the first.
			purchaseListener = listener;
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (InAppException e) {
			listener.onConsumeFinished(e.getResult(), null);
		}
		catch (IntentSender.SendIntentException e) {
			listener.onConsumeFinished(new Purchase(-1004, "Failed to send intent."), null);
		}
		catch (RemoteException e) {
			listener.onConsumeFinished(new Purchase(-1001, "Remote exception while starting purchase flow"), null);
		}
	}

	/** Returns false when the result is not the one of the purchase flow. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Matching needs both the request code and a pending listener; clearing the listener next
		// means a repeated result with the same code returns false.
		if (requestCode != purchaseRequestCode || purchaseListener == null) return false;
		ConsumeFinishedListener listener = purchaseListener;
		purchaseListener = null;
		if (data == null) {
			listener.onConsumeFinished(new Purchase(-1002, "Null data in IAB result"), null);
			return true;
		}
		int response = responseCode(data.getExtras());
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		if (resultCode == Activity.RESULT_OK && response == 0 && purchaseData != null) {
			try {
				listener.onConsumeFinished(new Purchase(0, "Success"), new BillingResult(purchaseData));
			}
			catch (JSONException e) {
				listener.onConsumeFinished(new Purchase(-1002, "Failed to parse purchase data."), null);
			}
		}
		else if (resultCode == Activity.RESULT_OK) {
			// RESULT_OK with code 0 but no purchase data is reported as -1008; a non-zero service
			// code is passed through unchanged.
			listener.onConsumeFinished(new Purchase(response == 0 ? -1008 : response, "Problem purchashing item."), null);
		}
		else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onConsumeFinished(new Purchase(-1005, "User canceled."), null);
		}
		else {
			listener.onConsumeFinished(new Purchase(-1006, "Unknown purchase response."), null);
		}
		return true;
	}

	/** The owned items, read from the service; runs on the calling thread. */
	Inventory queryInventory() throws InAppException {
		checkSetup();
		try {
			Inventory inventory = new Inventory();
			String continuationToken = null;
			do {
				// Pages through the owned items: each call passes the token from the previous
				// page, starting at null, until the service returns none.
				Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
				int response = responseCode(owned);
				if (response != 0) throw new InAppException(response, "Error refreshing inventory (querying owned items).");
				ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				if (purchaseDataList != null) {
					for (String purchaseData : purchaseDataList) {
						// Keyed by sku, so a sku met twice keeps the last purchase; one
						// unparseable item aborts the whole query with -1002.
						inventory.addPurchase(new BillingResult(purchaseData));
					}
				}
				continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (continuationToken != null);
			return inventory;
		}
		catch (RemoteException e) {
			throw new InAppException(new Purchase(-1001, "Remote exception while refreshing inventory."), e);
		}
		catch (JSONException e) {
			throw new InAppException(new Purchase(-1002, "Error parsing JSON response while refreshing inventory."), e);
		}
	}

	public void queryInventory(InventoryListener listener) {
		new Thread(new InventoryRunnable(this, listener, handler)).start();
	}

	/** Consumes one purchase; runs on the calling thread. */
	void consume(BillingResult purchase) throws InAppException {
		checkSetup();
		String token = purchase.getToken();
		// Checked before calling the service, so an empty or null token fails locally with -1007.
		if (token == null || token.length() == 0) {
			throw new InAppException(-1007, "Invalid token for sku " + purchase.sku);
		}
		try {
			int response = service.consumePurchase(3, context.getPackageName(), token);
			if (response != 0) throw new InAppException(response, "Error consuming sku " + purchase.sku);
		}
		catch (RemoteException e) {
			throw new InAppException(new Purchase(-1001, "Remote exception while consuming sku " + purchase.sku), e);
		}
	}

	public void consume(BillingResult purchase, PurchaseFinishedListener listener) {
		// Set before the thread starts, so it already reads true when this method returns.
		consumeInProgress = true;
		new Thread(new ConsumeRunnable(this, Collections.singletonList(purchase), listener, handler)).start();
	}

	void refreshAfterConsume() {
		consumeInProgress = false;
	}

	/** Consumes every owned item, so that the test products can be bought again. */
	public void resetPurchases() throws RemoteException {
		Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, null);
		List<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		if (purchaseDataList == null) return;
		for (String purchaseData : purchaseDataList) {
			try {
				service.consumePurchase(3, context.getPackageName(), new BillingResult(purchaseData).getToken());
			}
			catch (JSONException e) {
				// A purchase whose data does not parse is printed and skipped; the loop goes on
				// with the next one.
				e.printStackTrace();
			}
		}
	}

	private void checkSetup() throws InAppException {
		if (disposed || service == null || !setupDone) {
			throw new InAppException(-1003, "Billing helper is not set up.");
		}
	}

	private static int responseCode(Bundle bundle) {
		// A null bundle counts as 6, an absent code as success (0), and a Long code is narrowed,
		// e.g. 7L gives 7.
		if (bundle == null) return 6;
		Object code = bundle.get("RESPONSE_CODE");
		if (code == null) return 0;
		return code instanceof Integer ? (Integer) code : (int) ((Long) code).longValue();
	}
}
