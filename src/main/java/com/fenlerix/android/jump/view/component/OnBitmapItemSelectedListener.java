/*
 * Callback handed the DeclarationView.BitmapItem that was selected.
 */
package com.fenlerix.android.jump.view.component;

public interface OnBitmapItemSelectedListener {
    public void onBitmapItemSelected(DeclarationView.BitmapItem item);
}
