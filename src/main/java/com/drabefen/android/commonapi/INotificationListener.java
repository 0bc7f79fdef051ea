package com.drabefen.android.commonapi;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * MirrorLink listener interface (AIDL, one-way calls) of the DrabeFen common API.
 */
public interface INotificationListener extends IInterface {
    /**
     * Overloads of a are chosen by argument type: boolean, Bundle, or two ints.
     */
    void a(boolean flag) throws RemoteException;
    void a(Bundle bundle) throws RemoteException;
    void a(int first, int second) throws RemoteException;
}
