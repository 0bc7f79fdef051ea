/*
 * Callbacks for guidance that is waiting to start and for a guidance error, with its error code.
 */
package com.fenlerix.android.jump.service;

import com.fenlerix.android.jump.service.CoyoteGuidance.JumpGuidanceAPIError;

public interface JumpGuidanceListener {
    void onGuidanceWaiting();

    void onGuidanceError(JumpGuidanceAPIError error);
}
