/*
 * Sends a nullable Bundle to a remote IEventMappingListener. Methods a and b write the descriptor
 * and the Bundle, then send transaction 1 or 2. The literal flag 1 is IBinder.FLAG_ONEWAY, so the
 * reply parcel is null and nothing is read back.
 */
package com.drabefen.android.commonapi;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class h implements IEventMappingListener {

    private IBinder a;

    h(IBinder remote) {
        this.a = remote;
    }

    public IBinder asBinder() {
        return a;
    }

    @Override
    public void a(Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drabefen.android.commonapi.IEventMappingListener");
            // Presence marker: a 1 plus the Bundle's contents, or a lone 0 for null.
            if (bundle != null) {
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }

            (this.a).transact(1, data, null, 1);
        } finally {
            // Recycling in finally returns the pooled Parcel even when transact throws.
            data.recycle();
        }
    }

    @Override
    public void b(Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drabefen.android.commonapi.IEventMappingListener");
            if (bundle != null) {
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }

            (this.a).transact(2, data, null, 1);
        } finally {
            data.recycle();
        }
    }

}
