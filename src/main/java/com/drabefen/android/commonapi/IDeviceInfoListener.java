package com.drabefen.android.commonapi;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * MirrorLink listener interface (AIDL, one-way calls) of the DrabeFen common API.
 */
public interface IDeviceInfoListener extends IInterface {
    /**
     * The only callback of this listener; its data comes as a Bundle.
     */
    void a(Bundle bundle) throws RemoteException;
}
