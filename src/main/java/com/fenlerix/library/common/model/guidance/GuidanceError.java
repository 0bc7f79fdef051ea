/*
 * Immutable error carrying a numeric category, a code and a text description, with a helper that
 * turns the category into a short name.
 */
package com.fenlerix.library.common.model.guidance;

public class GuidanceError {

    public static final int ERROR_TYPE_DDS = 1;
    public static final int ERROR_TYPE_SERVER_APP = 2;
    public static final int ERROR_TYPE_TIMEOUT = 3;

    private final int errorType;
    private final int errorCode;
    private final String errorDescription;

    public GuidanceError(int errorType, int errorCode, String errorDescription) {
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public int getErrorType() { return errorType; }

    public int getErrorCode() { return errorCode; }

    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * Maps the three ERROR_TYPE constants to their names, and any other value, such as 0 or 4,
     * yields UNKNOWN. The empty initial string is never returned, because every branch, including
     * default, assigns strType.
     */
    public String getErrorTypeAsString() {
        String strType = "";
        switch (errorType) {
            case ERROR_TYPE_DDS:
                strType = "DDS";
                break;
            case ERROR_TYPE_SERVER_APP:
                strType = "SERVER_APP";
                break;
            case ERROR_TYPE_TIMEOUT:
                strType = "TIMEOUT";
                break;
            default:
                strType = "UNKNOWN";
                break;
        }
        return strType;
    }
}
