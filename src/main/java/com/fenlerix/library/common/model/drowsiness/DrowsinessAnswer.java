/*
 * Integer codes for drowsiness answers; no constant takes the values 3 or 4.
 */
package com.fenlerix.library.common.model.drowsiness;

public class DrowsinessAnswer {
    public static final int YES = 0;
    public static final int NO = 1;
    public static final int MAY_BE = 2;
    public static final int INTERRUPT = 5;
}
