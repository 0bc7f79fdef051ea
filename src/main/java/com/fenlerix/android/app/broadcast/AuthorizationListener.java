/*
 * Empty interface that declares no callbacks; implementers add no methods.
 */
package com.fenlerix.android.app.broadcast;

public interface AuthorizationListener {
}
