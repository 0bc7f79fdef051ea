/*
 * Carries one boolean, encoded as int 1 or 0, from each of a, b and c to the remote binder as
 * one-way transactions 1, 2 and 3. The three methods write identical payloads, so the receiver can
 * tell the callbacks apart only by that code.
 */
package com.drabefen.android.commonapi;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class f
        implements IDeviceStatusListener {

    /**
     * Remote endpoint given to the constructor; asBinder returns it.
     */
    private IBinder a;

    f(IBinder remote) {
        this.a = remote;
    }

    public IBinder asBinder() {
        return a;
    }

    @Override
    public void a(boolean flag) throws RemoteException {
        // The pooled Parcel is recycled in finally, so a RemoteException from transact does not
        // leak it.
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drabefen.android.commonapi.IDeviceStatusListener");
            data.writeInt(flag ? 1 : 0);
            (this.a).transact(1, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void b(boolean flag) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drabefen.android.commonapi.IDeviceStatusListener");
            data.writeInt(flag ? 1 : 0);
            (this.a).transact(2, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void c(boolean flag) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drabefen.android.commonapi.IDeviceStatusListener");
            data.writeInt(flag ? 1 : 0);
            (this.a).transact(3, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

}
