/*
 * Builds a log line from a level tag, then the current month, day, hour, minute and second, then
 * the caller's timestamp number, then the message.
 */
package com.priretia.javax.microedition.util;

import java.util.Calendar;
import java.util.Date;

public final class LogFormatter {

    /**
     * Shared across calls and set to the current time on each format call.
     */
    private static Calendar calendar = Calendar.getInstance();

    /**
     * format a log message
     *
     * @param level
     *            required log level
     * @param msg
     *            message details
     * @param timestamp
     *            timestamp
     * @return formated log message
     */
    public static String format(int level, String msg, long timestamp) {

        StringBuilder result = new StringBuilder();
        String levelName;
        switch (level) {
            case Log.ERROR:
                levelName = "E ";
                break;
            case Log.WARN:
                levelName = "W ";
                break;
            case Log.INFO:
                levelName = "I ";
                break;
            case Log.DEBUG:
                levelName = "D ";
                break;
            case Log.FINE:
                levelName = "F ";
                break;
            // Levels outside ERROR to FINE, such as NONE, get two spaces so the prefix keeps its
            // width.
            default:
                levelName = "  ";
                break;
        }
        result.append(levelName);

        // The clock time comes from now, not from the timestamp argument, which Log passes as
        // milliseconds since its start.
        Date date = new Date();
        calendar.setTime(date);

        // Only minute and second are zero-padded, so March 3 at 9:05:07 gives "3-3 9:05.07".
        result.append((calendar.get(Calendar.MONTH) + 1)).append('-');
        result.append(calendar.get(Calendar.DAY_OF_MONTH)).append(' ');
        result.append(calendar.get(Calendar.HOUR_OF_DAY)).append(':');
        int nextVal = calendar.get(Calendar.MINUTE);
        if (nextVal < 10)
            result.append("0");
        result.append(nextVal).append('.');
        nextVal = calendar.get(Calendar.SECOND);
        if (nextVal < 10)
            result.append("0");
        result.append(nextVal).append(' ').append(timestamp)
                .append(' ').append(msg);

        return result.toString();
    }

}
