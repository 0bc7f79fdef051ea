/*
 * Declares ScoutStatusListener, an interface with no methods to implement.
 */
package com.fenlerix.android.ui.broadcast;

public interface ScoutStatusListener {

}
