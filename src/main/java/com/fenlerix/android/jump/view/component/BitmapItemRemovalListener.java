/*
 * Single-method callback that receives a DeclarationView.BitmapItem through onBitmapItemRemoved.
 */
package com.fenlerix.android.jump.view.component;

public interface BitmapItemRemovalListener {
    void onBitmapItemRemoved(DeclarationView.BitmapItem item);
}
