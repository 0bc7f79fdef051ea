/*
 * Connects the helper to the billing service. On connect it stores the service interface, checks
 * in-app billing support for the app's package and reports one setup result to the optional
 * listener; on disconnect it clears the helper's service. The helper's onBillingSupported runs
 * only when the support check returns 0, and it runs before the success report.
 */
package com.fenlerix.inappbilling;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.fenlerix.inappbilling.callbacks.PurchaseListener;

/**
 * A class that implements the ServiceConnection interface,
 * which allows us to asynchronously connect to the billing service
 */
final class SetupServiceConnection implements ServiceConnection {
	
	final InAppBillingHelper helper;
	final PurchaseListener listener;

	SetupServiceConnection(InAppBillingHelper helper,
			PurchaseListener listener) {
		this.helper = helper;
		this.listener = listener;
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.helper.service = null;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// A disposed helper neither stores the service nor reports anything.
		if (this.helper.disposed) return;
		this.helper.service = IInAppBillingService.Stub.asInterface(service);
		String packageName = this.helper.context.getPackageName();
		try {
			// check for in-app billing v3 support
			int response = this.helper.service.isBillingSupported(3, packageName, "inapp");
			if (response != 0) {
				// The service's nonzero code is passed to the listener unchanged.
				if (listener != null) listener.onPurchaseCompleted(new Purchase(response, "Error checking for v3 billing support."));
				return;
			}
			this.helper.onBillingSupported();
		}
		catch (RemoteException e) {
			// A failed remote call is reported with code -101.
			if (listener != null) listener.onPurchaseCompleted(new Purchase(-101, "Remote problem occurred while verifying billing support."));
			return;
		}
		if (listener != null) listener.onPurchaseCompleted(new Purchase(0, "Setup successful."));
	}
}
