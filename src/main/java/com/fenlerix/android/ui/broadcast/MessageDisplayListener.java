package com.fenlerix.android.ui.broadcast;

/**
 * Called for every message display action other than SHOW.
 */
public interface MessageDisplayListener {

    void hideMessage();
}
