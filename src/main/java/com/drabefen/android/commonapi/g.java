/*
 * Forwards a nullable Bundle to a remote IDisplayListener. Method a uses one-way transaction 1 and
 * b uses transaction 2; the encoding is otherwise the same.
 */
package com.drabefen.android.commonapi;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class g
        implements IDisplayListener {

    private IBinder a;

    g(IBinder remote) {
        this.a = remote;
    }

    public IBinder asBinder() {
        return a;
    }

    @Override
    public void a(Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            // The descriptor comes before the payload so that a receiver calling enforceInterface
            // can reject a parcel meant for another interface.
            data.writeInterfaceToken("com.drabefen.android.commonapi.IDisplayListener");
            // A 1 followed by the Bundle's contents, or 0 alone for null, so the reader knows
            // whether to unparcel a Bundle.
            if(bundle != null) {
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }

            (this.a).transact(1, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void b(Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drabefen.android.commonapi.IDisplayListener");
            if(bundle!=null) {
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

}
