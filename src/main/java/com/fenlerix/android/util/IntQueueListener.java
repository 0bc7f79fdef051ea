package com.fenlerix.android.util;

/**
 * Receives the head value of an IntEventQueue each time it is announced.
 */
public interface IntQueueListener {
    /**
     * Notify that the value by the first element of the queue has been changed.
     * @param val : the new first element of the queue.
     */
    public void onValueChanged(int val);
}
