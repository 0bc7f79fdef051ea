package com.drabefen.android.commonapi;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * MirrorLink listener interface (AIDL, one-way calls) of the DrabeFen common API.
 */
public interface IDeviceStatusListener extends IInterface {
    /**
     * Three callbacks of the same shape, differing only by name, so a swapped call still compiles.
     */
    void a(boolean flag) throws RemoteException;
    void b(boolean flag) throws RemoteException;
    void c(boolean flag) throws RemoteException;
}
