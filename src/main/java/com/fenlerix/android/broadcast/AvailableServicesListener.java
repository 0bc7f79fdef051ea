/*
 * Marker interface with no methods; receivers hold implementations only weakly.
 */
package com.fenlerix.android.broadcast;

public interface AvailableServicesListener {

}
