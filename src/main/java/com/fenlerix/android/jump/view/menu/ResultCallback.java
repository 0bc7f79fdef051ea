package com.fenlerix.android.jump.view.menu;

import com.fenlerix.android.jump.utils.PolylineBuffer;

/**
 * Callback used to be notified when {@link JumpLookupTask} has finished.
 */
interface ResultCallback {
  /**
   * Called on the UI thread with the buffer built by the background lookup.
   */
  public void onResult(PolylineBuffer polylineBuffer);
}
