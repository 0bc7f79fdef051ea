/*
 * Callbacks receiving a CartographyModel, either as the current value or when a cartography is
 * activated.
 */
package com.fenlerix.library.common.listener;

import com.fenlerix.library.common.model.CartographyModel;

public interface CartographyListener {
    void onCurrentCartography(CartographyModel cartographyModel);
    void onCartographyActivated(CartographyModel cartographyModel);
}
