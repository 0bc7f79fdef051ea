/*
 * Broadcasts a cartography version intent built from the model whenever the current cartography is
 * reported or a new one is activated; both callbacks lead to the same broadcast.
 */
package com.fenlerix.android.service;

import android.content.Context;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.CartographyVersionIntent;
import com.fenlerix.library.common.listener.CartographyListener;
import com.fenlerix.library.common.model.CartographyModel;

public final class CartographyBroadcaster implements CartographyListener {
    private Context context;

    public CartographyBroadcaster (Context c) {
        super();

        context = c;
    }

    @Override
    public final void onCurrentCartography(CartographyModel cartographyModel) {
        onCartographyActivated(cartographyModel);
    }

    @Override
    public final void onCartographyActivated(CartographyModel cartographyModel) {
        // The whole model is handed to the intent.
        final CartographyVersionIntent intent = new CartographyVersionIntent(cartographyModel);
        CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(intent);
    }
}
