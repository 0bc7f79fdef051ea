/*
 * Receiver that holds its observer through a WeakReference, so it never keeps that observer alive;
 * the protected constructor passes a null ThreadCallback to the base class.
 */
package com.fenlerix.android.broadcast;

import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * A CustomBroadcastReceiver for CheckIfFileIsChanged.
 */
public class CheckIfFileIsChangedBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<Object> observerRef;

    @Override
    public void onReceive(Context context, Intent intent) {
        observerRef.get();
    }

    protected CheckIfFileIsChangedBroadcastReceiver() {
        super(null);
    }

}
