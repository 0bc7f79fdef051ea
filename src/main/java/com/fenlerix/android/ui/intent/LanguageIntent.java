/*
 * An intent with action "LanguageIntent" and no extras, so the action alone is the signal.
 */
package com.fenlerix.android.ui.intent;

import android.content.Intent;

public class LanguageIntent extends Intent {
    public LanguageIntent() {
        super("LanguageIntent");
    }
}
