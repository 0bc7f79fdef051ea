/*
 * Wraps a single error value from a three-constant enum, given either directly or as that
 * constant's ordinal number.
 */
package com.fenlerix.library.common.model;

public class CoyoteServiceErrorModel {

    private final CoyoteError mError;

    public CoyoteServiceErrorModel(CoyoteError error) {
        mError = error;
    }

    public CoyoteServiceErrorModel(int pCoyoteError) {
        // An ordinal within range picks that constant; for example 1 gives ERROR_BAD_CONTENT,
        // while 3 or more falls back to ERROR_UNKNOWN.
        if (pCoyoteError< CoyoteError.values().length)
            mError = CoyoteError.values()[pCoyoteError];
        else
            mError = CoyoteError.ERROR_UNKNOWN;
    }

    public CoyoteError getError() {
        return mError;
    }

    enum CoyoteError {
        ERROR_SERVICE,
        ERROR_BAD_CONTENT,
        ERROR_UNKNOWN
    }
}
