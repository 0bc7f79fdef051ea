/*
 * Marker interface with no methods; ViewPageChooser stores one as its optional page listener.
 */
package com.fenlerix.android.n3.view.component;

public interface ViewPageChooserListener {

}
