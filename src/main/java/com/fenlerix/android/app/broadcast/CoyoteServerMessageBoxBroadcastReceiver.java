/*
 * Passes newly arrived server messages from CoyoteServerMessageBoxIntent broadcasts to a weakly
 * held ServerMessageListener2, with MAIN_THREAD as the ThreadCallback. The event type extra
 * decides whether anything is forwarded.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.intent.CoyoteServerMessageBoxIntent;
import com.fenlerix.android.app.intent.CoyoteServerMessageBoxIntent.EventType;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.app.message.ServerMessage;

import java.lang.ref.WeakReference;

public final class CoyoteServerMessageBoxBroadcastReceiver extends CustomBroadcastReceiver {
    private WeakReference<ServerMessageListener2> messageBoxListener;

    public static IntentFilter getIntentFilter() {
        return new IntentFilter("CoyoteServerMessageBoxIntent");
    }

    public CoyoteServerMessageBoxBroadcastReceiver(ServerMessageListener2 listener) {
        super(ThreadCallback.MAIN_THREAD);
        this.messageBoxListener = new WeakReference<>(listener);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        CoyoteServerMessageBoxIntent coyoteServerMessageBoxIntent = (CoyoteServerMessageBoxIntent) intent;
        ServerMessageListener2 listener = this.messageBoxListener.get();
        if (listener != null) {
            // The messageEventTypeKey extra must be present, since switching on a null enum value
            // throws NullPointerException.
            switch ((EventType) coyoteServerMessageBoxIntent.getSerializableExtra("messageEventTypeKey")) {
                // Only NEW forwards a message; for any other event type the broadcast is dropped.
                case NEW:
                    // The message extra is cast to ServerMessage and is null if the sender left it
                    // out; that null reaches onServerMessage.
                    ServerMessage message = (ServerMessage) coyoteServerMessageBoxIntent.getSerializableExtra("message");
                    listener.onServerMessage(message);
                    break;
                default:
                    break;
            }
        }
    }
}
