/*
 * Forwards IConnectionListener calls to a remote binder. Each of the three overloads of a writes
 * the interface descriptor and its argument into a pooled Parcel, then sends it as one-way
 * transaction 1, 2 or 3 without reading a reply.
 */
package com.drabefen.android.commonapi;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class b
        implements IConnectionListener {

    /**
     * Remote endpoint that every call is sent to; asBinder also returns it.
     */
    private IBinder a;

    b(IBinder remote) {
        this.a = remote;
    }

    public IBinder asBinder() {
        return a;
    }

    @Override
    public void a(boolean flag) throws RemoteException {
        // The Parcel comes from a pool and is recycled in finally, even when transact throws
        // RemoteException.
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drabefen.android.commonapi.IConnectionListener");
            // The boolean travels as an int: 1 for true, 0 for false.
            data.writeInt(flag ? 1 : 0);
            (this.a).transact(1, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void a(Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drabefen.android.commonapi.IConnectionListener");
            if(bundle != null) {
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            (this.a).transact(2, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void a(int value) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drabefen.android.commonapi.IConnectionListener");
            data.writeInt(value);
            (this.a).transact(3, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

}
