/*
 * Turns broadcasts whose action is exactly "MenuDisplayIntent" into onMenuDisplayAction calls on a
 * MenuDisplayListener. The caller registers the receiver with the filter from createFilter.
 * onReceive reads the serializable "action" extra and hands it on. The listener is held only
 * weakly, so a discarded listener simply stops receiving events.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.MenuDisplayIntent;
import com.fenlerix.android.ui.intent.MenuDisplayIntent.MenuDisplayAction;

import java.lang.ref.WeakReference;

public class MenuDisplayBroadcastReceiver extends CustomBroadcastReceiver {

    /**
     * The reference is weak, so this receiver never keeps the listener alive, and the caller must
     * hold its own strong reference.
     */
    private WeakReference<MenuDisplayListener> listenerRef;

    public static IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("MenuDisplayIntent");
        return filter;
    }

    public MenuDisplayBroadcastReceiver(ThreadCallback mode, MenuDisplayListener listener) {
        super(mode);

        listenerRef = new WeakReference<MenuDisplayListener>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final MenuDisplayListener listener = listenerRef.get();
        if (null != listener) {
            // The cast assumes the delivered Intent is a MenuDisplayIntent. A missing extra
            // reaches the listener as null.
            listener.onMenuDisplayAction((MenuDisplayIntent.MenuDisplayAction) ((MenuDisplayIntent) intent).getSerializableExtra("action"));
        }
    }
}
