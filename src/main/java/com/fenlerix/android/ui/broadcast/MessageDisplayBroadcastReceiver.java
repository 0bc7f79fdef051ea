/*
 * Listens for broadcasts with the action "MessageDisplayIntent" and asks a MessageDisplayListener
 * to hide its message when the carried action is not SHOW. The only constructor fixes delivery to
 * ThreadCallback.MAIN_THREAD. The listener is held weakly, so once it has been collected,
 * broadcasts are ignored without error.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.MessageDisplayIntent;
import com.fenlerix.android.ui.intent.MessageDisplayIntent.MessageDisplayAction;

import java.lang.ref.WeakReference;

public class MessageDisplayBroadcastReceiver extends CustomBroadcastReceiver {

    /**
     * The reference is weak, so registering this receiver does not extend the listener's lifetime.
     */
    private WeakReference<MessageDisplayListener> listenerRef;

    public static IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("MessageDisplayIntent");
        return filter;
    }

    public MessageDisplayBroadcastReceiver(MessageDisplayListener listener) {
        super(ThreadCallback.MAIN_THREAD);

        listenerRef = new WeakReference<MessageDisplayListener>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final MessageDisplayListener listener = listenerRef.get();
        if (null == listener) {
            return;
        }

        // If the "action" extra is absent, this value is null, which differs from SHOW, so
        // hideMessage is still called. A SHOW action triggers no callback at all.
        MessageDisplayIntent.MessageDisplayAction action = (MessageDisplayIntent.MessageDisplayAction) ((MessageDisplayIntent) intent).getSerializableExtra("action");
        // every action other than SHOW hides the message
        if (action != MessageDisplayIntent.MessageDisplayAction.SHOW) {
            listener.hideMessage();
        }
    }
}
