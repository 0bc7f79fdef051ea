/*
 * Sends one nullable Bundle to a remote IDeviceInfoListener as one-way transaction 1. It writes
 * the interface descriptor first and recycles the Parcel in finally.
 */
package com.drabefen.android.commonapi;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class e
        implements IDeviceInfoListener {

    private IBinder a;

    e(IBinder remote) {
        this.a = remote;
    }

    public IBinder asBinder() {
        return this.a;
    }

    @Override
    public void a(Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drabefen.android.commonapi.IDeviceInfoListener");
            // A 1 marks that a Bundle follows; null is sent as a lone 0.
            if (bundle != null) {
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
}
