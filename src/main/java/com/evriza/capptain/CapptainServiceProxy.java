/*
 * Client-side binder stubs that turn each service call into a parcel and send it through a held
 * IBinder to the remote implementation, which decodes it in the Stub of the service interface.
 * Every method writes the interface token first, then its arguments in a fixed order, then
 * transacts with its own numeric code. The codes and the argument order must match the Stub's
 * switch case by case. Most calls are one-way and return without a reply, while getSdkVersion and
 * getStatus wait for a reply parcel and read the result from it. Every parcel obtained is recycled
 * in a finally block.
 */
package com.evriza.capptain;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy forwarding calls to the remote Capptain service.
 */
final class CapptainServiceProxy implements ICapptainService
{
    /**
     * The remote endpoint every transaction goes through; it is set once by the constructor and
     * never replaced.
     */
    private IBinder binder;

    /**
     * Built by the Stub's asInterface when the binder has no local implementation in this process.
     */
    CapptainServiceProxy(IBinder binder) {
        this.binder = binder;
    }

    public IBinder asBinder() {
        return this.binder;
    }

    /**
     * Sends the event name and an optional bundle as transaction 1, in this order: string,
     * presence flag, bundle contents.
     */
    public void logEvent(final String s, final Bundle bundle) throws RemoteException {
        final Parcel/*android.os.Parcel*/ obtain = Parcel.obtain();
        try {
            // The service side checks this token with enforceInterface before reading anything, so
            // a parcel without it is rejected there.
            obtain.writeInterfaceToken("com.evriza.capptain.ICapptainService");
            obtain.writeString(s);
            // A presence flag precedes the bundle so the receiver knows whether to read one: 1
            // means bundle contents follow, and 0 means the receiver passes null.
            if (bundle != null) {
                obtain.writeInt(1);
                bundle.writeToParcel(obtain, 0);
            }
            else {
                obtain.writeInt(0);
            }
            // Flag 1 is Binder's one-way flag, so the call returns at once and no reply parcel is
            // used. Exceptions thrown by the remote method do not reach this caller.
            this.binder.transact(1, obtain, (Parcel)null, 1);
        }
        finally {
            // Returns the parcel to the Android pool even if transact throws; the parcel must not
            // be used after this.
            obtain.recycle();
        }
    }

    /**
     * Carries no arguments, only the interface token, as transaction 2.
     */
    public void start() throws RemoteException {
        final Parcel/*android.os.Parcel*/ obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.evriza.capptain.ICapptainService");
            this.binder.transact(2, obtain, (Parcel)null, 1);
        }
        finally {
            obtain.recycle();
        }
    }

    public void logScreen(final String s, final Bundle bundle) throws RemoteException {
        final Parcel/*android.os.Parcel*/ obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.evriza.capptain.ICapptainService");
            obtain.writeString(s);
            if (bundle != null) {
                obtain.writeInt(1);
                bundle.writeToParcel(obtain, 0);
            }
            else {
                obtain.writeInt(0);
            }
            this.binder.transact(3, obtain, (Parcel)null, 1);
        }
        finally {
            obtain.recycle();
        }
    }

    /**
     * Only the id string is written, without a presence flag, so a null id travels as a null
     * string.
     */
    public void setUserId(final String s) throws RemoteException {
        final Parcel/*android.os.Parcel*/ obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.evriza.capptain.ICapptainService");
            obtain.writeString(s);
            this.binder.transact(4, obtain, (Parcel)null, 1);
        }
        finally {
            obtain.recycle();
        }
    }

    public void logPurchase(final String s, final Bundle bundle) throws RemoteException {
        final Parcel/*android.os.Parcel*/ obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.evriza.capptain.ICapptainService");
            obtain.writeString(s);
            if (bundle != null) {
                obtain.writeInt(1);
                bundle.writeToParcel(obtain, 0);
            }
            else {
                obtain.writeInt(0);
            }
            this.binder.transact(5, obtain, (Parcel)null, 1);
        }
        finally {
            obtain.recycle();
        }
    }

    public void logRevenue(final String s, final Bundle bundle) throws RemoteException {
        final Parcel/*android.os.Parcel*/ obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.evriza.capptain.ICapptainService");
            obtain.writeString(s);
            if (bundle != null) {
                obtain.writeInt(1);
                bundle.writeToParcel(obtain, 0);
            }
            else {
                obtain.writeInt(0);
            }
            this.binder.transact(6, obtain, (Parcel)null, 1);
        }
        finally {
            obtain.recycle();
        }
    }

    /**
     * Two strings precede the bundle flag, and the Stub reads them back in the same order as the
     * first and second arguments.
     */
    public void logEventWithSource(final String s, final String s2, final Bundle bundle) throws RemoteException {
        final Parcel/*android.os.Parcel*/ obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.evriza.capptain.ICapptainService");
            obtain.writeString(s);
            obtain.writeString(s2);
            if (bundle != null) {
                obtain.writeInt(1);
                bundle.writeToParcel(obtain, 0);
            }
            else {
                obtain.writeInt(0);
            }
            this.binder.transact(7, obtain, (Parcel)null, 1);
        }
        finally {
            obtain.recycle();
        }
    }

    public void logLevel(final String s, final Bundle bundle) throws RemoteException {
        final Parcel/*android.os.Parcel*/ obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.evriza.capptain.ICapptainService");
            obtain.writeString(s);
            if (bundle != null) {
                obtain.writeInt(1);
                bundle.writeToParcel(obtain, 0);
            }
            else {
                obtain.writeInt(0);
            }
            this.binder.transact(8, obtain, (Parcel)null, 1);
        }
        finally {
            obtain.recycle();
        }
    }

    public void logError(final String s, final Bundle bundle) throws RemoteException {
        final Parcel/*android.os.Parcel*/ obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.evriza.capptain.ICapptainService");
            obtain.writeString(s);
            if (bundle != null) {
                obtain.writeInt(1);
                bundle.writeToParcel(obtain, 0);
            }
            else {
                obtain.writeInt(0);
            }
            this.binder.transact(9, obtain, (Parcel)null, 1);
        }
        finally {
            obtain.recycle();
        }
    }

    public void logEventForUser(final String s, final String s2, final Bundle bundle) throws RemoteException {
        final Parcel/*android.os.Parcel*/ obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.evriza.capptain.ICapptainService");
            obtain.writeString(s);
            obtain.writeString(s2);
            if (bundle != null) {
                obtain.writeInt(1);
                bundle.writeToParcel(obtain, 0);
            }
            else {
                obtain.writeInt(0);
            }
            this.binder.transact(10, obtain, (Parcel)null, 1);
        }
        finally {
            obtain.recycle();
        }
    }

    /**
     * Bundle-only call: the presence flag follows the token directly, with no leading string.
     */
    public void setConfigBundle(final Bundle bundle) throws RemoteException {
        final Parcel/*android.os.Parcel*/ obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.evriza.capptain.ICapptainService");
            if (bundle != null) {
                obtain.writeInt(1);
                bundle.writeToParcel(obtain, 0);
            }
            else {
                obtain.writeInt(0);
            }
            this.binder.transact(11, obtain, (Parcel)null, 1);
        }
        finally {
            obtain.recycle();
        }
    }

    /**
     * Writes three strings in order and no bundle; case 12 in the Stub reads three strings back.
     */
    public void setUserProperty(final String s, final String s2, final String s3) throws RemoteException {
        final Parcel/*android.os.Parcel*/ obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.evriza.capptain.ICapptainService");
            obtain.writeString(s);
            obtain.writeString(s2);
            obtain.writeString(s3);
            this.binder.transact(12, obtain, (Parcel)null, 1);
        }
        finally {
            obtain.recycle();
        }
    }

    /**
     * One of the two synchronous calls: it needs a second parcel for the reply and blocks until
     * the remote side has answered.
     */
    public String getSdkVersion() throws RemoteException {
        final Parcel/*android.os.Parcel*/ obtain = Parcel.obtain();
        final Parcel/*android.os.Parcel*/ obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.evriza.capptain.ICapptainService");
            // Flag 0 makes the transaction synchronous, so obtain2 holds the reply when transact
            // returns.
            this.binder.transact(13, obtain, obtain2, 0);
            // Rethrows an exception the remote side recorded in the reply. On success the Stub
            // wrote writeNoException first, and this step consumes that header before the payload
            // is read.
            obtain2.readException();
            return obtain2.readString();
        }
        finally {
            // Both parcels are recycled, reply first, on success and on failure.
            obtain2.recycle();
            obtain.recycle();
        }
    }

    public void updateConfig(final Bundle bundle) throws RemoteException {
        final Parcel/*android.os.Parcel*/ obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.evriza.capptain.ICapptainService");
            if (bundle != null) {
                obtain.writeInt(1);
                bundle.writeToParcel(obtain, 0);
            }
            else {
                obtain.writeInt(0);
            }
            this.binder.transact(14, obtain, (Parcel)null, 1);
        }
        finally {
            obtain.recycle();
        }
    }

    public Bundle getStatus() throws RemoteException {
        final Parcel/*android.os.Parcel*/ obtain = Parcel.obtain();
        final Parcel/*android.os.Parcel*/ obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.evriza.capptain.ICapptainService");
            this.binder.transact(15, obtain, obtain2, 0);
            obtain2.readException();
            // The reply carries a presence flag like the requests do: 0 yields null, and any other
            // value means a Bundle follows and is rebuilt with Bundle.CREATOR.
            return (obtain2.readInt() != 0) ? Bundle.CREATOR.createFromParcel(obtain2) : null;
        }
        finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    public void setOptIn(final String s, final boolean b) throws RemoteException {
        final Parcel/*android.os.Parcel*/ obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.evriza.capptain.ICapptainService");
            obtain.writeString(s);
            // The boolean travels as an int, 1 for true and 0 for false; the Stub treats any
            // non-zero value as true.
            obtain.writeInt(b ? 1 : 0);
            this.binder.transact(16, obtain, (Parcel)null, 1);
        }
        finally {
            obtain.recycle();
        }
    }

    /**
     * Writes three strings and then the optional bundle as transaction 17, matching the read order
     * of case 17 in the Stub.
     */
    public void logEventWithSourceAndParams(final String s, final String s2, final String s3, final Bundle bundle) throws RemoteException {
        final Parcel/*android.os.Parcel*/ obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.evriza.capptain.ICapptainService");
            obtain.writeString(s);
            obtain.writeString(s2);
            obtain.writeString(s3);
            if (bundle != null) {
                obtain.writeInt(1);
                bundle.writeToParcel(obtain, 0);
            }
            else {
                obtain.writeInt(0);
            }
            this.binder.transact(17, obtain, (Parcel)null, 1);
        }
        finally {
            obtain.recycle();
        }
    }

    public void setConfiguration(CapptainConfiguration conf) throws RemoteException {
        final Parcel/*android.os.Parcel*/ obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.evriza.capptain.ICapptainService");
            if (conf != null) {
                obtain.writeInt(1);
                // Uses the configuration's own writeToParcel, so the receiving side must rebuild
                // it with the same class's CREATOR, which reads the single name string.
                conf.writeToParcel(obtain, 0);
            }
            else {
                obtain.writeInt(0);
            }
            this.binder.transact(18, obtain, (Parcel)null, 1);
        }
        finally {
            obtain.recycle();
        }
    }

    public void registerPushToken(CapptainNativePushToken token) throws RemoteException {
        final Parcel/*android.os.Parcel*/ obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.evriza.capptain.ICapptainService");
            if (token != null) {
                obtain.writeInt(1);
                // The token writes its string and then the ordinal of its type, or -1 when the
                // type is null; the receiving side maps -1 back to a null type.
                token.writeToParcel(obtain, 0);
            }
            else {
                obtain.writeInt(0);
            }
            this.binder.transact(19, obtain, (Parcel)null, 1);
        }
        finally {
            obtain.recycle();
        }
    }
}
