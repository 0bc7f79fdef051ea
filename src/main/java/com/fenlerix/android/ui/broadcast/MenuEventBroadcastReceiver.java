/*
 * Forwards menu-event broadcasts to a MenuEventListener, together with the fragment class name
 * carried in the intent. createFilter matches the action "com.fenlerix.intent.action.MENU_EVENT".
 * The listener is held through a weak reference, so once it has been collected, incoming events
 * are dropped without error.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.MenuEventIntent;

import java.lang.ref.WeakReference;

public final class MenuEventBroadcastReceiver extends CustomBroadcastReceiver {

    /**
     * This is a weak reference, so the receiver does not keep the listener reachable on its own.
     */
    private WeakReference<MenuEventListener> listenerRef;

    public MenuEventBroadcastReceiver(ThreadCallback mode, MenuEventListener listener) {
        super(mode);
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Convenience constructor, receiver will be notified on main thread
     * @param listener listener to be notified when receiver receive menu event
     */
    public MenuEventBroadcastReceiver(MenuEventListener listener) {
        this(ThreadCallback.MAIN_THREAD, listener);
    }

    public static IntentFilter createFilter() {
        return new IntentFilter("com.fenlerix.intent.action.MENU_EVENT");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        MenuEventListener listener = listenerRef.get();
        if (null == listener) {
            return;
        }

        // The cast assumes the delivered Intent is a MenuEventIntent; any other Intent type throws
        // ClassCastException.
        MenuEventIntent eventIntent = (MenuEventIntent)intent;
        // This is null when the sender set no FragmentClass extra, but the listener still receives
        // the whole intent.
        String fragmentClass = eventIntent.getStringExtra("com.fenlerix.intent.extra.FragmentClass");
        listener.onMenuEvent(fragmentClass, eventIntent);
    }
}
