package com.fenlerix.library.common.listener.drowsiness;

/**
 * A Listener of drowsiness Event
 */
public interface DrowsinessListener {

    /**
     * The callback takes no arguments, so the event carries no details.
     */
    void onDrowsinessStart();
}
