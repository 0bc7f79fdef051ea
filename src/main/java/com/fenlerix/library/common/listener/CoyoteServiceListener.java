/*
 * Callback contract for the Coyote service: start and stop notifications, plus success and error
 * results, each carried by its own model.
 */
package com.fenlerix.library.common.listener;

import com.fenlerix.library.common.model.CoyoteServiceErrorModel;
import com.fenlerix.library.common.model.CoyoteServiceSuccessModel;

public interface CoyoteServiceListener {
    /**
     * Stop reason codes passed to onCoyoteServiceStopped; they are plain ints, so the compiler
     * does not restrict the argument to these six values.
     */
    int REASON_CALL_STOP = 0;
    int REASON_EMAIL_REQUIRED = 1;
    int REASON_EMAIL_NOT_CONFIRMED = 2;
    int REASON_COUNTRY_UNAVAILABLE = 3;
    int REASON_SUBSCRIPTION_TERMINATED = 4;
    int REASON_DEVICE_UNREGISTERED = 5;

    void onCoyoteServiceStarted();
    void onCoyoteServiceStopped(int reason);
    void onCoyoteServiceSuccess(CoyoteServiceSuccessModel coyoteServiceSuccessModel);
    void onCoyoteServiceError(CoyoteServiceErrorModel coyoteServiceErrorModel);
}
