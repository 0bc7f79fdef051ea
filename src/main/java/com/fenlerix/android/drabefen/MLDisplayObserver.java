/*
 * Marker type for objects registered with MLDisplayStateMonitor; it declares nothing.
 */
package com.fenlerix.android.drabefen;

public abstract interface MLDisplayObserver
{
}
