/*
 * Receives true or false each time the soft keyboard is detected to appear or disappear.
 */
package com.fenlerix.android.jump.activity;

interface KeyboardVisibilityCallback {
    void onKeyboardVisibilityChanged(boolean visible);
}
