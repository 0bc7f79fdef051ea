/*
 * Empty interface that declares no methods; it only serves as a type for the receiver's field.
 */
package com.fenlerix.android.app.broadcast;

public interface NetworkStatusListener2 {
}
