/*
 * Marker type for objects queued in AlertDeclarationController; it declares no methods.
 */
package com.fenlerix.android.app;

public interface AlertDeclarationListener {
}
