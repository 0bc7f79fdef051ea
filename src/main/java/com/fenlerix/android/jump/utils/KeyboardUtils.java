/*
 * Hides the soft keyboard for the window with the given token, casting the second argument to
 * InputMethodManager, which throws on any other type.
 */
package com.fenlerix.android.jump.utils;

import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    /** Hide the keyboard if displayed */
    public static void hideSoftInput(IBinder anyViewParent, Object iInputMethodManager) {

        InputMethodManager inputMethodManager = (InputMethodManager) iInputMethodManager;
        inputMethodManager.hideSoftInputFromWindow(anyViewParent, 0);
    }
}
