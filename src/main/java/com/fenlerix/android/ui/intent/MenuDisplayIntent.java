/*
 * Carries one MenuDisplayAction (SHOW, HIDE, BACK or SHOW_CARTO_DL) as the "action" extra of an
 * intent with action "MenuDisplayIntent".
 */
package com.fenlerix.android.ui.intent;

import android.content.Intent;

public class MenuDisplayIntent extends Intent {

    public MenuDisplayIntent(MenuDisplayAction action) {
        super("MenuDisplayIntent");
        putExtra("action", action);
    }

    public enum MenuDisplayAction {
        SHOW,
        HIDE,
		BACK,
        SHOW_CARTO_DL
    }
}
