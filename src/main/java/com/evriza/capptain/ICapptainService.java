package com.evriza.capptain;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the remote Capptain service.
 */
public abstract interface ICapptainService extends IInterface
{
    /**
     * The transaction codes are fixed by the stub and the proxy, not by the order of methods here.
     * Changing a signature means updating both.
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
    public abstract void setUserProperty(final String opType, final String name, final String value) throws RemoteException;
    /**
     * One of only two calls that wait for a reply; the others are one-way from the proxy.
     */
    public abstract String getSdkVersion() throws RemoteException;
    public abstract void updateConfig(final Bundle b) throws RemoteException;
    /**
     * May return null, which is sent as a 0 presence flag.
     */
    public abstract Bundle getStatus() throws RemoteException;
    public abstract void setOptIn(String optOutTag, boolean optIn) throws RemoteException;
    /**
     * A null configuration is allowed and is encoded with a 0 flag.
     */
    public abstract void setConfiguration(CapptainConfiguration conf) throws RemoteException;
    public abstract void registerPushToken(CapptainNativePushToken token) throws RemoteException;
}
