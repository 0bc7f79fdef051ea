/*
 * Formats milliseconds as a whole-second label from 0 to 99.
 */
package com.fenlerix.android.ui.countdown;

public final class CountdownFormatter {
    public static String formatSeconds(int timeInMs) {
        // Integer division truncates toward zero: 1500 gives "1", -500 gives "0", -1500 gives "--"
        // and 120000 gives "99".
        int timeInS = timeInMs / 1000;
        String res;
        if (timeInS < 0) {
            res = "--";
        } else if (timeInS <= 99) {
            res = String.valueOf(timeInS);
        } else {
            res = "99";
        }
        return res;
    }
}
