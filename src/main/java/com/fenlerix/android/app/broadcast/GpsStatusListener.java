/*
 * Empty interface that declares no methods for implementers to provide.
 */
package com.fenlerix.android.app.broadcast;

public interface GpsStatusListener {
}
