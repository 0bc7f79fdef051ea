/*
 * Copies the binder's current info bundle into the caller's output bundle; getStatus wraps it in a
 * FutureTask to wait for the copy.
 */
package com.evriza.capptain;

import android.os.Bundle;

final class GetInfoTask implements Runnable {

    final SessionBinder binder;
    final Bundle output;

    GetInfoTask(SessionBinder binder, Bundle bundle) {
        this.binder = binder;
        this.output = bundle;
    }

    @Override
    public final void run() {
        output.putAll(binder.info);
    }
}
