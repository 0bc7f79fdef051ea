package com.fenlerix.android.view;

/**
 * Listener des changements d'enfants d'un ViewGroup.
 */
public interface ChildrenChangedListener {

}
