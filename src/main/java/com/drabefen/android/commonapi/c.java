/*
 * Forwards IContextListener calls to a remote binder. Each method writes the interface descriptor
 * and its arguments into a Parcel, then sends transaction codes 1 to 4 in the order a(int,
 * Bundle), a(int), a(), b(). The literal flag 1 passed to transact is IBinder.FLAG_ONEWAY, so the
 * reply parcel is null and calls return without waiting for the remote side.
 */
package com.drabefen.android.commonapi;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class c implements IContextListener {

    private IBinder a;

    c(IBinder remote) {
        this.a = remote;
    }

    public IBinder asBinder() {
        return a;
    }

    @Override
    public void a(int value, Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            // The descriptor goes first so that a receiver calling enforceInterface can match it
            // before reading any arguments.
            data.writeInterfaceToken("com.drabefen.android.commonapi.IContextListener");
            data.writeInt(value);
            // Presence marker: a 1 followed by the Bundle's contents, or a lone 0 for null, so the
            // reader knows whether a Bundle follows.
            if (bundle != null) {
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            (this.a).transact(1, data, null, 1);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void a(int value) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drabefen.android.commonapi.IContextListener");
            data.writeInt(value);
            (this.a).transact(2, data, null, 1);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void a() throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drabefen.android.commonapi.IContextListener");
            (this.a).transact(3, data, null, 1);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void b() throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drabefen.android.commonapi.IContextListener");
            (this.a).transact(4, data, null, 1);
        } finally {
            data.recycle();
        }
    }
}
