/*
 * Declares a listener whose five callbacks are all overloads of a. They differ only by parameter
 * types, so a caller picks one by the number and kind of arguments it passes: int, boolean, Bundle
 * or a list of bundles.
 */
package com.drabefen.android.commonapi;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * MirrorLink listener interface (AIDL, one-way calls) of the DrabeFen common API.
 */
public interface IDataServicesListener extends IInterface {
    void a(List<Bundle> list) throws RemoteException;
    void a(int first, boolean flag) throws RemoteException;
    void a(int first, int second, boolean flag, int third, int fourth) throws RemoteException;
    void a(int first, int second, boolean flag) throws RemoteException;
    void a(int first, int second, boolean flag, Bundle bundle) throws RemoteException;
}
