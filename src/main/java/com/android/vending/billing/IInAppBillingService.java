/*
 * Declares the binder interface of the billing service and a Stub. Stub.asInterface hands back the
 * local object when the binder lives in this process, and otherwise wraps the binder in a Proxy.
 * Each Proxy call builds a request parcel with the interface token, API version and package name,
 * then appends its own arguments in order. It sends the parcel with the method's transaction code
 * and reads the reply. Parcels come from the pool: call recycles the request in every case, and
 * the reply is recycled by the reader after use, or by call itself when the transaction fails.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The in-app billing service (version 3) that the store app serves; the app binds to it with
 * the action com.android.vending.billing.InAppBillingService.BIND. Responses: 0 OK, 1 user
 * canceled, 3 billing unavailable, 4 item unavailable, 6 error, 7 item already owned, 8 item not
 * owned.
 */
public interface IInAppBillingService extends IInterface {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/** RESPONSE_CODE and, when 0, BUY_INTENT: a PendingIntent that returns the purchase. */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	/** RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST. */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	/** The side of the service; a binder from another process is wrapped in a Proxy. */
	abstract class Stub extends Binder implements IInAppBillingService {

		static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
		/**
		 * Each Proxy method sends one of these codes; they must equal the codes the service side
		 * dispatches on, or the request reaches a different method.
		 */
		static final int TRANSACTION_isBillingSupported = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getBuyIntent = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getPurchases = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_consumePurchase = IBinder.FIRST_CALL_TRANSACTION + 4;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A binder in this process yields the Stub itself, so calls
		 * become direct method calls without any parceling.
		 */
		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) return null;
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IInAppBillingService) return (IInAppBillingService) local;
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static final class Proxy implements IInAppBillingService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			/**
			 * Returns the reply with the caller responsible for reading and recycling it. The
			 * request parcel is recycled on success and on failure, so it must not be touched
			 * after this call.
			 */
			private Parcel call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					remote.transact(code, data, reply, 0);
					// Rethrows an exception that the service wrote into the reply, before any
					// result is read from it.
					reply.readException();
				} catch (RemoteException | RuntimeException e) {
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
				return reply;
			}

			/**
			 * Every request begins with the interface token, the API version and the package name
			 * in this order; the method's own arguments are appended after them.
			 */
			private static Parcel request(int apiVersion, String packageName) {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeInt(apiVersion);
				data.writeString(packageName);
				return data;
			}

			private static Bundle readBundle(Parcel reply) {
				// A leading int flags the bundle: 0 gives null, and any other value unparcels a
				// bundle from the rest of the reply.
				Bundle result = reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
				reply.recycle();
				return result;
			}

			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
				Parcel data = request(apiVersion, packageName);
				data.writeString(type);
				Parcel reply = call(TRANSACTION_isBillingSupported, data);
				int result = reply.readInt();
				reply.recycle();
				return result;
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
				Parcel data = request(apiVersion, packageName);
				data.writeString(sku);
				data.writeString(type);
				data.writeString(developerPayload);
				return readBundle(call(TRANSACTION_getBuyIntent, data));
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
				Parcel data = request(apiVersion, packageName);
				data.writeString(type);
				data.writeString(continuationToken);
				return readBundle(call(TRANSACTION_getPurchases, data));
			}

			@Override
			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
				Parcel data = request(apiVersion, packageName);
				data.writeString(purchaseToken);
				Parcel reply = call(TRANSACTION_consumePurchase, data);
				int result = reply.readInt();
				reply.recycle();
				return result;
			}
		}
	}
}
