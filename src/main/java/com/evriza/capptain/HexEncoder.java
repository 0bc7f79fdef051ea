/*
 * Encodes a string as UTF-8 and writes each byte as two lower-case hex digits, so the output is
 * twice as long as the byte count.
 */
package com.evriza.capptain;

import java.nio.charset.StandardCharsets;

/**
 * Lower-case hex of a string's UTF-8 bytes.
 */
public final class HexEncoder {
	private HexEncoder() {
	}

	public static String encode(String text) {
		StringBuilder hex = new StringBuilder();
		for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
			// Masking makes a negative byte such as -1 into 255, which prints as ff.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
