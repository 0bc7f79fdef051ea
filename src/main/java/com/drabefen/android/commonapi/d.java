/*
 * Relays IDataServicesListener callbacks over Binder. Each of the five overloads of a writes the
 * interface descriptor, then its arguments in a fixed order, and sends a one-way transaction with
 * its own code from 1 to 5. No reply is read. The receiver must read fields in exactly the order
 * they are written here. Reordering any writeInt would shift every value after it.
 */
package com.drabefen.android.commonapi;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

final class d implements IDataServicesListener {

    private IBinder a;

    d(IBinder remote) {
        this.a = remote;
    }

    public IBinder asBinder() {
        return a;
    }

    @Override
    public void a(List<Bundle> list) throws RemoteException {
        // Taken from the Parcel pool. The finally block recycles it even if a write or transact
        // throws.
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drabefen.android.commonapi.IDataServicesListener");
            // writeTypedList writes the element count, then each Bundle behind a 1/0 presence
            // marker. A null list is written as count -1.
            data.writeTypedList(list);
            (this.a).transact(1, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void a(int first, boolean flag) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drabefen.android.commonapi.IDataServicesListener");
            data.writeInt(first);
            // The boolean is sent as an int, 1 for true and 0 for false.
            data.writeInt(flag ? 1 : 0);
            (this.a).transact(2, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void a(int first, int second, boolean flag, int third, int fourth) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drabefen.android.commonapi.IDataServicesListener");
            // Example: a(7, 2, true, 4, 9) puts the ints 7, 2, 1, 4, 9 after the descriptor and
            // sends them under transaction code 3.
            data.writeInt(first);
            data.writeInt(second);
            data.writeInt(flag ? 1 : 0);
            data.writeInt(third);
            data.writeInt(fourth);
            (this.a).transact(3, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void a(int first, int second, boolean flag) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drabefen.android.commonapi.IDataServicesListener");
            data.writeInt(first);
            data.writeInt(second);
            data.writeInt(flag ? 1 : 0);
            (this.a).transact(4, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void a(int first, int second, boolean flag, Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drabefen.android.commonapi.IDataServicesListener");
            data.writeInt(first);
            data.writeInt(second);
            data.writeInt(flag ? 1 : 0);
            // A 1 followed by the Bundle's contents, or just 0 when bundle is null, so the reader
            // knows whether to unparcel one.
            if (bundle != null) {
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            (this.a).transact(5, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

}
