/*
 * Carries an L2SearchResult.FavoriteType as the Serializable "FavoriteType" extra of an intent
 * with action "FavoriteIntent".
 */
package com.fenlerix.android.ui.intent;

import android.content.Intent;

import com.fenlerix.android.jump.data.L2SearchResult;

public class FavoriteIntent extends Intent {

    public FavoriteIntent(L2SearchResult.FavoriteType favoriteType) {
        super("FavoriteIntent");
        putExtra("FavoriteType", favoriteType);
    }
}
