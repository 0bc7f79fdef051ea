package com.fenlerix.android.util;

import java.util.Vector;

/**
 * This is a custom Int Queue. It can be used the observer pattern to listen
 * to the value by the first element of the queue.
 */
public class IntEventQueue {

    private IntQueueListener listener;
    /**
     * Vector keeps each call synchronized, but peek-then-get pairs are not atomic together.
     */
    private Vector<Integer> values;

    public IntEventQueue() {
        this.values = new Vector<Integer>();
    }

    public final void setListener(IntQueueListener listener) {
        this.listener = listener;
    }

    /**
     * Returns -1 for an empty queue, so -1 cannot be told apart from a queued -1.
     */
    public final int peek() {
        return (values.size() > 0 ? values.get(0) : -1);
    }

    public final void push(int value) {
        // Drops a value equal to the current last one; equal values that are not adjacent are
        // still queued.
        if (values.size() <= 0 || values.get(values.size() - 1) != value) {

            values.add(value);

            // Notifies only when the queue was empty, since only then does the head change.
            if (listener != null && values.size() == 1) {
                listener.onValueChanged(values.get(0));
            }
        }

    }

    /**
     * Does not notify; callers call notifyFirst afterwards when the new head should be announced.
     */
    public final IntEventQueue pop() {
        if (values.size() > 0) {
            values.remove(0);
        }

        return this;
    }

    public final void notifyFirst() {
        if (listener != null && values.size() > 0) {
            listener.onValueChanged(values.get(0));
        }
    }
}
