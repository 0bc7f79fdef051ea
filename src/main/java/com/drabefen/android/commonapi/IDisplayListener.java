/*
 * Declares the two display callbacks and a Stub that receives them. asInterface returns the local
 * Stub for a binder in this process and passes any other binder to new g. onTransact unpacks codes
 * 1 and 2 and hands the bundle to a or b.
 */
package com.drabefen.android.commonapi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * MirrorLink display listener (AIDL, one-way calls) of the DrabeFen common API: a(Bundle) gives
 * the display configuration, b(Bundle) the client pixel format.
 */
public interface IDisplayListener extends IInterface {

    void a(Bundle bundle) throws RemoteException;

    void b(Bundle bundle) throws RemoteException;

    /**
     * Receiving side: unpacks transactions 1 and 2 into a(Bundle) and b(Bundle).
     */
    abstract class Stub extends Binder implements IDisplayListener {

        private static final String DESCRIPTOR = "com.drabefen.android.commonapi.IDisplayListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDisplayListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDisplayListener) {
                return (IDisplayListener) local;
            }
            return new g(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 and 2 share one layout: the interface token, then a flag int and, when the
            // flag is not 0, a bundle. A flag of 0 delivers null to the callback.
            if (code == 1 || code == 2) {
                // Throws SecurityException when the token in the parcel does not name this
                // interface, before any argument is read.
                data.enforceInterface(DESCRIPTOR);
                Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                if (code == 1) {
                    a(bundle);
                } else {
                    b(bundle);
                }
                // Nothing is written to reply; returning true marks the code as handled.
                return true;
            }
            // Any other code falls through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
