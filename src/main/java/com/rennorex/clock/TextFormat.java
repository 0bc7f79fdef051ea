/*
 * Formats byte arrays as lowercase hex and second counts as short duration labels.
 */
package com.rennorex.clock;

public final class TextFormat {
	public static String toHex(byte[] buf) {
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			// Masking with 0xff maps negative bytes to 128..255, and the padding keeps two digits,
			// e.g. -1 gives ff and 10 gives 0a.
			String b = Integer.toHexString(buf[i] & 0xff);
			while (b.length() < 2)
				b = "0" + b;
			ret.append(b);
		}
		return ret.toString();
	}

	/**
	 * Below 60 the count is printed with a min suffix, e.g. 45 gives 45min; otherwise the quotient
	 * by 60 goes before the two-digit remainder, e.g. 125 gives 2h05.
	 */
	public static String formatDuration(int seconds) {
		String sec = formatSeconds(seconds);
		return seconds < 60 ? sec + "min" : String.valueOf(seconds / 60) + "h" + sec;
	}

	public static String formatSeconds(int seconds) {
		boolean is2digits = seconds >= 60;
		if (is2digits)
			seconds -= 60 * (seconds / 60);
		return is2digits ? String.format("%02d", seconds) : String.valueOf(seconds);
	}
}
