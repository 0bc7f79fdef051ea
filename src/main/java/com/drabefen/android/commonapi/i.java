/*
 * Carries three INotificationListener callbacks to a remote binder as one-way transactions:
 * a(boolean) as code 1, a(Bundle) as code 2 and a(int, int) as code 3. Each writes the interface
 * descriptor, then its arguments, and recycles the Parcel in finally.
 */
package com.drabefen.android.commonapi;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class i
        implements INotificationListener {

    private IBinder a;

    i(IBinder remote) {
        this.a = remote;
    }

    public IBinder asBinder() {
        return a;
    }

    @Override
    public void a(boolean flag) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drabefen.android.commonapi.INotificationListener");
            // The boolean is written as an int, 1 for true and 0 for false.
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
            data.writeInterfaceToken("com.drabefen.android.commonapi.INotificationListener");
            // A 1 plus the Bundle's contents, or a lone 0 when bundle is null.
            if(bundle != null)
            {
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
    public void a(int first, int second) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drabefen.android.commonapi.INotificationListener");
            // Order matters here. For a(3, 8) the reader gets 3 then 8; swapping these writes
            // would swap the values it sees.
            data.writeInt(first);
            data.writeInt(second);

            (this.a).transact(3, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
