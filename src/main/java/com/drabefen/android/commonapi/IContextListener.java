package com.drabefen.android.commonapi;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * MirrorLink listener interface (AIDL, one-way calls) of the DrabeFen common API.
 */
public interface IContextListener extends IInterface {
    /**
     * a has int-plus-Bundle, int and no-argument forms; b also takes no arguments.
     */
    void a(int value, Bundle bundle) throws RemoteException;
    void a(int value) throws RemoteException;
    void a() throws RemoteException;
    void b() throws RemoteException;
}
