/*
 * A final intent with the namespaced MENU_EVENT action, whose FragmentClass extra holds the given
 * name string.
 */
package com.fenlerix.android.ui.intent;

import android.content.Intent;

public final class MenuEventIntent extends Intent {

    public MenuEventIntent(String name) {
        super("com.fenlerix.intent.action.MENU_EVENT");
        putExtra("com.fenlerix.intent.extra.FragmentClass", name);
    }
}
