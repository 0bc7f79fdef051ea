package com.fenlerix.library.common.listener;

/**
 * A listener for a disconnect
 *
 */
public interface DisconnectListener {

    /**
     * Exactly one of these three outcomes is signalled per disconnect attempt, going by the names.
     */
    void done();

    void retry();

    void timeout();

}
