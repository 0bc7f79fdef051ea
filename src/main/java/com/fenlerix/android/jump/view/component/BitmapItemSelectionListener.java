/*
 * Single-method callback that receives a DeclarationView.BitmapItem through onBitmapItemSelected.
 */
package com.fenlerix.android.jump.view.component;

public interface BitmapItemSelectionListener {
    void onBitmapItemSelected(DeclarationView.BitmapItem item);
}
