/*
 * Sends persisted event URLs one at a time on a background HandlerThread and reacts to each result
 * code. The constructor loads the EventQueue, restores the consecutive-failure count, starts a
 * daemon thread and dispatches the first entry. dispatchNext posts an EventRequest for the queue
 * head only when no request is in flight. onRequestFinished clears that flag, then either removes
 * the entry and sends the next one, or reposts the same request after a delay. enqueue only stores
 * the referrer and adds nothing to the URL queue.
 */
package com.melnovio.tracking.core.dispatch;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.melnovio.tracking.core.TrackingConfig;
import com.melnovio.tracking.core.storage.PreferenceStore;

public final class EventDispatcher implements EventRequestCallback {
    private Handler handler;
    private EventQueue queue;
    private boolean busy;
    private HandlerThread thread;
    private PreferenceStore store;
    private int failedInRow;
    private Context context;

    public EventDispatcher(PreferenceStore preferences, Context context) {
        this.store = preferences;
        this.context = context;
        this.queue = new EventQueue(this.store, this.context);
        // The stored count is read only when the queue holds at least 50 entries; otherwise, or
        // when it is missing or not a number, it is reset to 0 and written back.
        if (this.queue.isFull()) {
            try {
                String stored = this.store.getString("TMFailedUrlsInARow");
                if (stored != null) {
                    this.failedInRow = Integer.valueOf(stored).intValue();
                } else {
                    setFailedCount(0);
                }
            } catch (NumberFormatException e) {
                setFailedCount(0);
            }
        } else {
            setFailedCount(0);
        }
        this.busy = false;
        this.thread = new HandlerThread("TMTandlerThread");
        this.thread.setDaemon(true);
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
        dispatchNext();
    }

    public final void enqueue(String referrer) {
        this.queue.storeReferrer(referrer);
    }

    /**
     * The busy flag keeps at most one request on the handler; it is set here and cleared only in
     * onRequestFinished.
     */
    private void dispatchNext() {
        if (!this.busy && this.queue.size() > 0) {
            this.busy = true;
            this.handler.post(new EventRequest(this.queue.peekUrl(), this, this.store));
        }
    }

    private void setFailedCount(int count) {
        this.failedInRow = count;
        this.store.putString2("TMFailedUrlsInARow", String.valueOf(this.failedInRow));
    }

    @Override
    public final void onRequestFinished(EventRequest request, String event, int code) {
        this.busy = false;
        switch (code) {
            case 0:
                boolean debugMode = TrackingConfig.debugMode;
                event.contains("TMEvent=14");
                PreferenceStore.logEventMarker(event);
                this.queue.removeUrl(event);
                setFailedCount(0);
                dispatchNext();
                break;
            case 100:
                PreferenceStore.logEventMarker(event);
                // 300000 ms is five minutes; the same request object is posted again, so it
                // retries the same event.
                this.handler.postDelayed(request, 300000);
                break;
            case 200:
                boolean debugMode2 = TrackingConfig.debugMode;
                this.handler.postDelayed(request, 300000);
                break;
            // Code 1000 resets the store, empties the queue and quits the looper, so this
            // dispatcher sends nothing more.
            case 1000:
                synchronized (this) {
                    this.store.reset();
                    this.queue.clear();
                    this.failedInRow = 0;
                    this.handler = null;
                    this.thread.getLooper().quit();
                }
                break;
            default:
                this.handler.postDelayed(request, 300000);
                break;
        }
        // Non-success results are counted only while the queue holds at least 50 entries, and
        // success resets the count; the 50th failure in a row drops every queued event and every
        // pending retry.
        if (code != 0 && this.queue.isFull()) {
            setFailedCount(this.failedInRow + 1);
            if (this.failedInRow == 50) {
                this.queue.clear();
                setFailedCount(0);
                this.handler.removeCallbacksAndMessages(null);
                boolean debugMode3 = TrackingConfig.debugMode;
            }
        }
    }
}
