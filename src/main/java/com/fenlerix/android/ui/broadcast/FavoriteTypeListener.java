/*
 * Callback interface that delivers a FavoriteType value to implementers through onFavoriteType.
 */
package com.fenlerix.android.ui.broadcast;

import com.fenlerix.android.jump.data.L2SearchResult.FavoriteType;

public interface FavoriteTypeListener {
    void onFavoriteType(FavoriteType favoriteType);
}
