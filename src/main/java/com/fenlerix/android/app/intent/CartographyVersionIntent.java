/*
 * Carries a cartography model in the "model" extra under the fixed action
 * "CartographyVersionIntent" so receivers get the version data.
 */
package com.fenlerix.android.app.intent;

import android.content.Intent;

import com.fenlerix.library.common.model.CartographyModel;

public class CartographyVersionIntent extends Intent {

    public CartographyVersionIntent(CartographyModel cartographyModel) {
        super("CartographyVersionIntent");
        putExtra("model", cartographyModel);
    }

}// end class
