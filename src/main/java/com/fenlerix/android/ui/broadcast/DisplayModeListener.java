/*
 * Callback interface that delivers a CoyoteDisplayMode value to implementers through
 * onDisplayMode.
 */
package com.fenlerix.android.ui.broadcast;

import com.fenlerix.library.common.model.display.CoyoteDisplayModel.CoyoteDisplayMode;

public interface DisplayModeListener {

    void onDisplayMode(CoyoteDisplayMode displayMode);
}
