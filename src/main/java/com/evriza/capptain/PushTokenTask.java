/*
 * Validates a native push token, needing a non-empty value and a non-null type, then passes it to
 * the dispatcher to register. Bad input throws IllegalArgumentException, which the API wrapper
 * logs.
 */
package com.evriza.capptain;

import android.text.TextUtils;

final class PushTokenTask implements Runnable {

    final CapptainNativePushToken token;
    final SessionBinder binder;

    PushTokenTask(SessionBinder binder, CapptainNativePushToken token) {
        this.binder = binder;
        this.token = token;
    }

    @Override
    public final void run() {
        if (TextUtils.isEmpty(token.getToken())) {
            throw new IllegalArgumentException("token value must not be empty.");
        }
        if (token.getType() == null) {
            throw new IllegalArgumentException("token type is invalid.");
        }
        binder.dispatcher.registerNativePush(token);
    }
}
