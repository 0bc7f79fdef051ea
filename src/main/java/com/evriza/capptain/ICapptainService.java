/*
 * Defines the remote service contract together with its Binder plumbing. The interface lists the
 * calls, and the nested Stub is the service-side base class that unpacks incoming parcels and
 * dispatches them to those calls. asInterface hands callers either the local object or a proxy
 * that packs the same calls into parcels. Each transaction code maps to exactly one method, and
 * the argument order read here must mirror the order the proxy writes. An implementation extends
 * Stub and supplies the abstract methods.
 */
package com.evriza.capptain;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the remote Capptain service.
 */
public abstract interface ICapptainService extends IInterface
{
    /**
     * Transaction 17: the three strings arrive in this order, followed by an optional bundle.
     */
    public abstract void logEventWithSourceAndParams(String name, String value, String params, Bundle b) throws RemoteException;
    public abstract void logEvent(final String name, final Bundle b) throws RemoteException;
    public abstract void start() throws RemoteException;
    public abstract void logScreen(final String name, final Bundle b) throws RemoteException;
    public abstract void setUserId(final String id) throws RemoteException;
    public abstract void logPurchase(final String name, final Bundle b) throws RemoteException;
    public abstract void logRevenue(final String name, final Bundle b) throws RemoteException;
    public abstract void logEventWithSource(final String name, final String value, final Bundle b) throws RemoteException;
    public abstract void logLevel(final String name, final Bundle b) throws RemoteException;
    public abstract void logError(final String name, final Bundle b) throws RemoteException;
    public abstract void logEventForUser(final String id, final String name, final Bundle b) throws RemoteException;
    public abstract void setConfigBundle(final Bundle b) throws RemoteException;
    /**
     * Transaction 12: all three strings are read in order, with no presence flag.
     */
    public abstract void setUserProperty(final String opType, final String name, final String value) throws RemoteException;
    public abstract String getSdkVersion() throws RemoteException;
    public abstract void updateConfig(final Bundle b) throws RemoteException;
    public abstract Bundle getStatus() throws RemoteException;
    /**
     * Transaction 16: the boolean is rebuilt from an int, where non-zero means true.
     */
    public abstract void setOptIn(String optOutTag, boolean optIn) throws RemoteException;
    public abstract void setConfiguration(CapptainConfiguration conf) throws RemoteException;
    public abstract void registerPushToken(CapptainNativePushToken token) throws RemoteException;

    /**
     * Service-side binder that dispatches incoming transactions to {@link ICapptainService} methods.
     */
    public static abstract class Stub extends Binder implements ICapptainService
            {
    public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface on it returns
            // this instance; asInterface relies on that to skip the proxy within the same process.
            this.attachInterface((IInterface)this, "com.evriza.capptain.ICapptainService");
            }

    /**
     * Turns a raw binder into this interface. A null binder gives null, and a binder backed by a
     * local implementation returns that object directly. Anything else, such as a binder from
     * another process, is wrapped in a new proxy.
     */
    public static ICapptainService asInterface(final IBinder binder) {
            if (binder == null) {
            return null;
            }
    final IInterface queryLocalInterface = binder.queryLocalInterface("com.evriza.capptain.ICapptainService");
            // The instanceof check keeps a binder that is registered under the same descriptor but
            // carries some other interface type from being cast.
            if (queryLocalInterface != null && queryLocalInterface instanceof ICapptainService) {
            return (ICapptainService)queryLocalInterface;
            }
            return new CapptainServiceProxy(binder);
            }

    public IBinder asBinder() {
            return this;
            }

    /**
     * Dispatches one incoming transaction by code. Each handled case checks the interface token,
     * reads arguments in the proxy's write order, calls the method and returns true. Only codes 13
     * and 15 write to reply; the rest are sent one-way by the proxy.
     */
    public boolean onTransact(final int code, final Parcel parcel, final Parcel reply, final int flags) throws RemoteException {
            switch (code) {
            case 10: {
                // Throws SecurityException if the parcel does not start with this interface's
                // token, before any argument is read.
                parcel.enforceInterface("com.evriza.capptain.ICapptainService");
                // Reads the two strings first and then the presence flag; a bundle follows in the
                // parcel only when the flag is non-zero.
                this.logEventForUser(parcel.readString(), parcel.readString(), (parcel.readInt() != 0) ? Bundle.CREATOR.createFromParcel(parcel) : null);
                return true;
                }
    case 16: {
            parcel.enforceInterface("com.evriza.capptain.ICapptainService");
            this.setOptIn(parcel.readString(), parcel.readInt() != 0);
            return true;
            }
    case 17: {
            parcel.enforceInterface("com.evriza.capptain.ICapptainService");
            this.logEventWithSourceAndParams(parcel.readString(), parcel.readString(), parcel.readString(), (parcel.readInt() != 0) ? Bundle.CREATOR.createFromParcel(parcel) : null);
            return true;
            }
    case 1: {
            parcel.enforceInterface("com.evriza.capptain.ICapptainService");
            this.logEvent(parcel.readString(), (parcel.readInt() != 0) ? Bundle.CREATOR.createFromParcel(parcel) : null);
            return true;
            }
    case 2: {
            parcel.enforceInterface("com.evriza.capptain.ICapptainService");
            // No arguments are read after the token.
            this.start();
            return true;
            }
    case 3: {
            parcel.enforceInterface("com.evriza.capptain.ICapptainService");
            this.logScreen(parcel.readString(), (parcel.readInt() != 0) ? Bundle.CREATOR.createFromParcel(parcel) : null);
            return true;
            }
    case 4: {
            parcel.enforceInterface("com.evriza.capptain.ICapptainService");
            this.setUserId(parcel.readString());
            return true;
            }
    case 5: {
            parcel.enforceInterface("com.evriza.capptain.ICapptainService");
            this.logPurchase(parcel.readString(), (parcel.readInt() != 0) ? Bundle.CREATOR.createFromParcel(parcel) : null);
            return true;
            }
    case 6: {
            parcel.enforceInterface("com.evriza.capptain.ICapptainService");
            this.logRevenue(parcel.readString(), (parcel.readInt() != 0) ? Bundle.CREATOR.createFromParcel(parcel) : null);
            return true;
            }
    case 7: {
            parcel.enforceInterface("com.evriza.capptain.ICapptainService");
            this.logEventWithSource(parcel.readString(), parcel.readString(), (parcel.readInt() != 0) ? Bundle.CREATOR.createFromParcel(parcel) : null);
            return true;
            }
    case 8: {
            parcel.enforceInterface("com.evriza.capptain.ICapptainService");
            this.logLevel(parcel.readString(), (parcel.readInt() != 0) ? Bundle.CREATOR.createFromParcel(parcel) : null);
            return true;
            }
    case 9: {
            parcel.enforceInterface("com.evriza.capptain.ICapptainService");
            this.logError(parcel.readString(), (parcel.readInt() != 0) ? Bundle.CREATOR.createFromParcel(parcel) : null);
            return true;
            }
    case 11: {
            parcel.enforceInterface("com.evriza.capptain.ICapptainService");
            this.setConfigBundle((parcel.readInt() != 0) ? Bundle.CREATOR.createFromParcel(parcel) : null);
            return true;
            }
    case 12: {
            parcel.enforceInterface("com.evriza.capptain.ICapptainService");
            this.setUserProperty(parcel.readString(), parcel.readString(), parcel.readString());
            return true;
            }
    case 13: {
            parcel.enforceInterface("com.evriza.capptain.ICapptainService");
    // The result is written after writeNoException, so the proxy's readException succeeds and the
    // proxy then reads this string.
    final String sdkVersion = this.getSdkVersion();
            reply.writeNoException();
            reply.writeString(sdkVersion);
            return true;
            }
    case 14: {
            parcel.enforceInterface("com.evriza.capptain.ICapptainService");
            this.updateConfig((parcel.readInt() != 0) ? Bundle.CREATOR.createFromParcel(parcel) : null);
            return true;
            }
    case 15: {
            parcel.enforceInterface("com.evriza.capptain.ICapptainService");
    final Bundle status = this.getStatus();
            reply.writeNoException();
            // Mirrors the presence flag used for requests: 1 followed by the bundle, or 0 alone
            // for a null status, which the proxy turns back into null.
            if (status != null) {
            reply.writeInt(1);
            status.writeToParcel(reply, 1);
            }
            else {
            reply.writeInt(0);
            }
            return true;
            }
    case 18: {
            parcel.enforceInterface("com.evriza.capptain.ICapptainService");
            // Rebuilt through the configuration's CREATOR, which reads its single string field.
            this.setConfiguration((parcel.readInt() != 0) ? CapptainConfiguration.CREATOR.createFromParcel(parcel) : null);
            return true;
            }
    case 19: {
            parcel.enforceInterface("com.evriza.capptain.ICapptainService");
            // The token's CREATOR reads the string and then the type ordinal; an ordinal out of
            // range, such as -1, gives a null type.
            this.registerPushToken((parcel.readInt() != 0) ? CapptainNativePushToken.CREATOR.createFromParcel(parcel) : null);
            return true;
            }
    // Answers this code with the interface descriptor alone, without checking the token first.
    case 1598968902: {
            reply.writeString("com.evriza.capptain.ICapptainService");
            return true;
            }
            default: {
            // Any other code is passed to Binder's own onTransact.
            return super.onTransact(code, parcel, reply, flags);
            }
            }
            }
            }
}
