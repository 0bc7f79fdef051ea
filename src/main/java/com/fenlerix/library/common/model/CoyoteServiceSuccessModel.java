/*
 * Wraps one server result code from the nested enum, given either as a constant or as its int
 * ordinal.
 */
package com.fenlerix.library.common.model;

public class CoyoteServiceSuccessModel {

    /**
     * The int constructor maps numbers to constants by declaration order, so inserting or
     * reordering constants changes which number gives which result.
     */
    public static enum CoyoteServerError {
        OK,
        BAD_PARTNER_ID,
        BAD_KEY,
        DEVICE_UNREGISTERED,
        INTERNAL_ERROR,
        EMAIL_ADRESS_REQUIRED,
        EMAIL_NOT_CONFIRMED,
        SUBSCRIPTION_TERMINATED,
        SUBSCRIPTION_SOON_TERMINATED,
        TOKEN_EXPIRED,
        TOKEN_UNAVAILABLE,
        COUNTRY_UNAVAILABLE,
    }

    private final CoyoteServerError mError;

    public CoyoteServiceSuccessModel(CoyoteServerError error) {
        mError = error;
    }

    /**
     * For example, 0 gives OK and 5 gives EMAIL_ADRESS_REQUIRED; 12 or more, past
     * COUNTRY_UNAVAILABLE at 11, falls back to INTERNAL_ERROR.
     */
    public CoyoteServiceSuccessModel(int pCoyoteServerError) {
        if (pCoyoteServerError < CoyoteServerError.values().length)
            mError = CoyoteServerError.values()[pCoyoteServerError];
        else
            mError = CoyoteServerError.INTERNAL_ERROR;
    }

    public CoyoteServerError getError() {
        return mError;
    }
}
