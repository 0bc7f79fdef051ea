/*
 * Defines six distinct int stop-reason constants, numbered 0 to 5; the class holds nothing else.
 */
package com.fenlerix.library.common.model;

public class CoyoteServiceStopReason {

    public static final int REASON_CALL_STOP = 0;
    public static final int REASON_EMAIL_REQUIRED = 1;
    public static final int REASON_EMAIL_NOT_CONFIRMED = 2;
    public static final int REASON_COUNTRY_UNAVAILABLE = 3;
    public static final int REASON_SUBSCRIPTION_TERMINATED = 4;
    public static final int REASON_DEVICE_UNREGISTERED = 5;

}
