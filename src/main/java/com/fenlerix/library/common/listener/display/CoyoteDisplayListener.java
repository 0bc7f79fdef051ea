/*
 * Single callback receiving a CoyoteDisplayModel when the display mode changes.
 */
package com.fenlerix.library.common.listener.display;

import com.fenlerix.library.common.model.display.CoyoteDisplayModel;

public interface CoyoteDisplayListener {
    void onCoyoteDisplayModeChanged(CoyoteDisplayModel coyoteDisplayModel);
}
