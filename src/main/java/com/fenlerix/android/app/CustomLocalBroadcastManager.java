/*
 * In-process broadcast bus that delivers intents on the looper each receiver names. Receivers
 * register with an IntentFilter and are indexed by action, and each reports a ThreadCallback.
 * dispatch posts a message to the Handler registered for that callback, whose handleMessage then
 * calls onReceive with the application context on that looper. Sticky sends keep the latest intent
 * per action and replay it to later registrants. Queued sends hold intents that reached no
 * receiver until a receiver for that action registers. init must run before getInstance returns
 * anything, and every public instance method is synchronized.
 */
package com.fenlerix.android.app;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class CustomLocalBroadcastManager implements Handler.Callback {

    private final Application appContext;

    private static CustomLocalBroadcastManager instance;

    /**
     * Replaces any previous instance; receivers and handlers held by the old one are not carried
     * over.
     */
    public static void init(Application context) {
        instance = new CustomLocalBroadcastManager(context);
    }

    public static CustomLocalBroadcastManager getInstance() {
        return instance;
    }

    /**
     * Keys for thread handlers. Only MAIN_THREAD is registered here; receivers naming any other
     * value get nothing until registerThread is called for it.
     */
    public enum ThreadCallback {
        MAIN_THREAD,
        SERVICE_THREAD,
        SOUND_THREAD,
        OVERSPEED_THREAD,
        TMC_THREAD,
        DAY_NIGHT_MODE_THREAD,
        CONFIRMATION_CONTROLLER,
        DECLARATION_CONTROLLER,
        AVOID_ROAD_CLOSURE_CONTROLLER,
        DROWSINESS_MESSAGE_CONTROLLER,
        TRAFFIC_TEMPERATURE_CONTROLLER,
        COYOTE_LOGGER,
        SPEED_PANEL_CONTROLLER,
        TRACKER_CONTROLLER,
        FORECAST_UPDATE,
        DRIVING_MODE_CONTROLLER
    }


    /**
     * One Handler per callback, each built with this class as its Handler.Callback.
     */
    private final ConcurrentHashMap<ThreadCallback, Handler> threadHandlers;

    private final ConcurrentHashMap<String, ConcurrentLinkedQueue<CustomBroadcastReceiver>> receiversByAction;
    /**
     * Per-receiver union of registered actions, keyed by hashCode; unregisterReceiver uses it to
     * find the receiver's action queues.
     */
    private final ConcurrentHashMap<Integer, IntentFilter> filtersByHash;
    /**
     * Per action, intents sent with queueing that found no deliverable receiver.
     */
    private final ConcurrentHashMap<String, ConcurrentLinkedQueue<Intent>> pendingIntents;
    /**
     * Last sticky intent per action; a new sticky send for the same action replaces it.
     */
    private final ConcurrentHashMap<String, Intent> stickyIntents;

    private CustomLocalBroadcastManager(Application context) {

        pendingIntents = new ConcurrentHashMap<>();
        stickyIntents = new ConcurrentHashMap<>();
        threadHandlers = new ConcurrentHashMap<>();
        receiversByAction = new ConcurrentHashMap<>();
        filtersByHash = new ConcurrentHashMap<>();
        appContext = context;

        // The main looper always exists, so MAIN_THREAD receivers work without further setup.
        registerThread(ThreadCallback.MAIN_THREAD, Looper.getMainLooper());
    }

    /**
     * Returns at once; the Timer's own thread performs sendBroadcast after a delay of 0.
     */
    public synchronized void sendDelayed(final Intent intent) {
        // Start timer for sending broadcast intent
        Timer sendIntentTimer = new Timer();
        sendIntentTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                CustomLocalBroadcastManager.this.sendBroadcast(intent);
            }
        }, 0);

    }

    public synchronized void sendBroadcast(Intent intent) {
        dispatch(intent, false, false);
    }

    public synchronized void sendBroadcastOrQueue(Intent intent) {
        dispatch(intent, true, false);
    }

    public synchronized void sendBroadcastSticky(Intent intent) {
        dispatch(intent, false, true);
    }

    public synchronized void sendBroadcastStickyOrQueue(Intent intent) {
        dispatch(intent, true, true);
    }

    public synchronized Intent getStickyIntent(String action) {
        return stickyIntents.get(action);
    }

    public synchronized void removeStickyIntent(String action) {
        stickyIntents.remove(action);
    }

    /**
     * A receiver counts as found only if a handler exists for its callback, so a receiver on an
     * unregistered thread does not stop queueing. Example: sendBroadcastOrQueue for action A with
     * no receiver puts the intent in pending A. A later registerReceiver for A dispatches it
     * again; delivery succeeds, and the else branch removes it and drops the empty queue.
     */
    private void dispatch(Intent intent, boolean queueIfNoReceiver, boolean sticky) {
        String key = intent.getAction();
        if (sticky) {
            // Stored before delivery, so the sticky copy exists even when no receiver gets it.
            stickyIntents.put(key, intent);
        }

        Handler callbackHandler;
        boolean receiverFound = false;
        CustomBroadcastReceiver receiver;

        String action = intent.getAction();
        ConcurrentLinkedQueue<CustomBroadcastReceiver> receivers = receiversByAction.get(action);
        if (receivers != null) {
            for (CustomBroadcastReceiver iterator : receivers) {
                receiver = iterator;
                if (receiver != null) {
                    callbackHandler = threadHandlers.get(receiver.getCallback());
                    if (callbackHandler != null) {
                        // what is 0 and obj is the receiver/intent pair that handleMessage
                        // unpacks.
                        Message message = callbackHandler.obtainMessage(0, new Object[]{receiver, intent});
                        callbackHandler.sendMessage(message);
                        receiverFound = true;
                    } else {
                        String.format("No handler for thread %s", receiver.getCallback().name());
                    }
                }
            }
        } else {
            String.format("No receiver for action %s", action);
        }

        key = intent.getAction();
        if (!receiverFound && queueIfNoReceiver) {
            ConcurrentLinkedQueue<Intent> intents = pendingIntents.get(key);
            if (intents == null) {
                intents = new ConcurrentLinkedQueue<>();
                pendingIntents.put(key, intents);
            }
            // An intent already queued (by equals) is not added again, so repeated redispatches do
            // not duplicate it.
            if (!intents.contains(intent)) {
                intents.add(intent);
            }
        } else if (queueIfNoReceiver) {
            ConcurrentLinkedQueue<Intent> intents = pendingIntents.get(key);
            if (intents != null) {
                intents.remove(intent);
                if (intents.size() == 0) {
                    pendingIntents.remove(key);
                }
            }
        }
    }

    /**
     * Filters are keyed by the receiver's hashCode, so two receivers with equal hash codes
     * share one merged filter record, and unregistering one drops the other's record.
     */
    public synchronized void registerReceiver(CustomBroadcastReceiver receiver, IntentFilter filter) {
        if (receiver != null) {
            int actionCount = filter.countActions();
            String action;
            if (actionCount > 0) {
                IntentFilter stored = filtersByHash.get(receiver.hashCode());
                if (stored != null) {
                    // Merges into a copy, so the filter object stored first, which may be the
                    // caller's own, is not modified.
                    stored = new IntentFilter(stored);
                    for (int index = 0; index < actionCount; index++) {
                        if (!stored.hasAction(filter.getAction(index))) {
                            stored.addAction(filter.getAction(index));
                        }
                    }
                } else {
                    // On first registration the caller's filter object itself is stored.
                    stored = filter;
                }
                filtersByHash.put(receiver.hashCode(), stored);
            }
            for (int index = 0; index < actionCount; index++) {
                action = filter.getAction(index);

                ConcurrentLinkedQueue<CustomBroadcastReceiver> receivers = receiversByAction.get(action);
                if (receivers == null) {
                    receivers = new ConcurrentLinkedQueue<>();
                    receiversByAction.put(action, receivers);
                }
                if (!receivers.contains(receiver)) {
                    receivers.add(receiver);
                }

                Handler callbackHandler;
                // Sticky replay goes only to the receiver being registered, and only if its thread
                // has a handler.
                Intent intent = stickyIntents.get(action);
                if (intent != null) {
                    callbackHandler = threadHandlers.get(receiver.getCallback());
                    if (callbackHandler != null) {
                        Message message = callbackHandler.obtainMessage(0, new Object[]{receiver, intent});
                        callbackHandler.sendMessage(message);
                    }
                }

                ConcurrentLinkedQueue<Intent> intents = pendingIntents.get(action);
                if (intents != null) {
                    if (intents.size() > 0) {
                        // ConcurrentLinkedQueue iterators tolerate the removals dispatch makes
                        // during this loop.
                        for (Intent iterator : intents) {
                            dispatch(iterator, true, false);
                        }
                    }
                }

            }
        }
    }

    /**
     * A null receiver, one never registered, or one registered with no actions leaves every map
     * unchanged.
     */
    public synchronized void unregisterReceiver(CustomBroadcastReceiver receiver) {
        IntentFilter filter;
        String action;
        if (receiver != null) {
            Integer key = receiver.hashCode();
            filter = filtersByHash.get(key);
            if (filter != null) {
                int actionCount = filter.countActions();
                for (int index = 0; index < actionCount; index++) {
                    action = filter.getAction(index);

                    ConcurrentLinkedQueue<CustomBroadcastReceiver> receivers = receiversByAction.get(action);
                    receivers.remove(receiver);
                    // Empty queues are dropped, so dispatch finds no entry for the action and
                    // skips it.
                    if (receivers.isEmpty()) {
                        receiversByAction.remove(action);
                    }
                }
                filtersByHash.remove(key);
            }
        }
    }

    /**
     * Replaces any handler already registered for the callback; later messages go to the given
     * looper.
     */
    public synchronized void registerThread(ThreadCallback callback, Looper looper) {
        threadHandlers.put(callback, new Handler(looper, this));
    }

    /**
     * Remove the handler responsible for receiving intents when using the callback specified in parameters.
     *
     * @param callback the requested thread callback's.
     * @deprecated use removeThreadHandler()
     */
    @Deprecated
    public synchronized void unregisterThread(ThreadCallback callback) {
        removeThreadHandler(callback);
    }

    /**
     * Remove the handler responsible for receiving intents when using the callback specified in parameters.
     *
     * @param callback the requested thread callback's.
     */
    public synchronized void removeThreadHandler(ThreadCallback callback) {
        threadHandlers.remove(callback);
    }

    /**
     * Runs on the looper of the handler that got the message. The receiver is called with the
     * application passed to init.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Object[] array = (Object[]) msg.obj;
        CustomBroadcastReceiver receiver = (CustomBroadcastReceiver) array[0];
        Intent intent = (Intent) array[1];
        receiver.onReceive(appContext, intent);
        return true;
    }
}
