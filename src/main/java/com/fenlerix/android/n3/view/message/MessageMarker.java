/*
 * Declares no members; N3MessageViewer keeps a field of this type, set to null.
 */
package com.fenlerix.android.n3.view.message;

public interface MessageMarker {
}
