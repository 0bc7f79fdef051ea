package com.fenlerix.android.icoyote.downloader;

import com.rennorex.clock.TextFormat;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * File checksums calculation and verification.
 */
public final class FileChecksum {

	/**
	 * Computes the MD5 checksum for the given file and compares it with the checksum passed as an argument.
	 * The computed checksum is appended to the StringBuilder.
	 */
	public static final boolean verifyMd5(File file, String md5sum, StringBuilder result) {
		// Stays false when the file is missing or any read or digest error occurs.
		boolean verified = false;
		
		if (file.exists()) {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				// The stream is closed only after a full read; an exception skips the close.
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				byte[] buffer = new byte[2048];
				int len;
				
				while ((len = in.read(buffer)) != -1) {
					md.update(buffer, 0, len);
				}				
				
				byte[] md5Bytes = md.digest();				
				in.close();
				
				// Uppercase hex; the comparison below ignores case, so a lowercase expected sum
				// still matches.
				String md5computed = TextFormat.toHex(md5Bytes).toUpperCase(Locale.ENGLISH);
				
				// The computed sum is appended even when it differs, so callers can log both
				// values.
				result.append(md5computed);
				verified = md5computed.equalsIgnoreCase(md5sum);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return verified;
	}
	
	/**
	 * Returns the first 128 bits from the given file interpreted as the MD5 checksum to compare with.
	 */
	public static String readStoredMd5(File file) {
		// An empty string is returned when the file is missing or cannot be read.
		String retVal = "";
		if (file.exists()) {
			try {
				byte[] md5bytes = new byte[16];
				FileInputStream input = new FileInputStream(file);
				// A single read may fill fewer than 16 bytes; unfilled bytes stay zero in the hex
				// result.
				input.read(md5bytes);
				retVal = TextFormat.toHex(md5bytes).toUpperCase(Locale.ENGLISH);
				input.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return retVal;
	}
}
