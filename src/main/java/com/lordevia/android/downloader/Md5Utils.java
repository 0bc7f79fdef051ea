/*
 * Helpers that compute a file's MD5 as upper-case hex and read a stored digest. Downloader uses
 * them on completed downloads, and DownloadExtractor uses them to match extracted files with their
 * .md5 companions.
 */
package com.lordevia.android.downloader;

import com.rennorex.clock.TextFormat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

public final class Md5Utils {
	/**
	 * Returns true only if the file exists, reads fully, and its hex digest equals md5 with case
	 * ignored; any exception or a null md5 gives false. computedMd5 receives the hex so callers
	 * can report it, and stays empty when the file is missing or hashing fails.
	 */
	public final static boolean checkMd5(File newFile, String md5, StringBuilder computedMd5) {
		boolean result = false;
		if(newFile.exists() == false) {
			"File doesn't exist ".concat(String.valueOf(newFile.getPath()));
		} else {
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");

				// Reads in 2 KB chunks through a 128 KB buffered stream.
				InputStream is = new BufferedInputStream(new FileInputStream(newFile), 131072);
				byte[] b = new byte[2048];
				int count = 0;
				while ((count = is.read(b)) != -1) {
					digest.update(b, 0, count);
				}

				is.close();

				b = digest.digest();

				String s = TextFormat.toHex(b).toUpperCase(Locale.ENGLISH);
				if (s != null) {
					computedMd5.append(s);
				}
				result = s.equalsIgnoreCase(md5);
			} catch (Exception e) {
				"checkMd5 ".concat(String.valueOf(newFile.getPath()));
			}
		}

		return result;
	}

	/**
	 * Reads the 16 raw MD5 bytes stored in the given file and returns them as upper-case hex.
	 */
	public final static String readMd5File(File md5File)
	{		
		// Returned as-is when the file is missing or unreadable, and checkMd5 then treats it as a
		// mismatch.
		String slocalMD5 = "";
		if(md5File.exists()==false)
		{		
		}
		else
		{
			try
			{
				byte b[] = new byte[16];
				FileInputStream fis = new FileInputStream(md5File);
				// A single read: bytes after the sixteenth are ignored, and a shorter read leaves
				// the rest of the array as zeros.
				fis.read(b);
				fis.close();
				
				slocalMD5 = TextFormat.toHex(b);
				slocalMD5 = slocalMD5.toUpperCase(Locale.ENGLISH);
			}  
			catch(FileNotFoundException pE)
			{
				"getMD5fromMD5File ".concat(String.valueOf(md5File.getPath()));
			}  
			catch(IOException e)
			{
				"getMD5fromMD5File ".concat(String.valueOf(md5File.getPath()));	
			}
		}
		
		return slocalMD5;	
	}
}
