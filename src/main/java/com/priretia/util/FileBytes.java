/*
 * Reads a whole file into one array sized from File.length(), closing the stream on every path;
 * bytes beyond that length are never read.
 */
package com.priretia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility function for reading a whole file at once.
 */
public final class FileBytes {

  public static byte[] readFile(File file) throws IOException {
    byte[] buf = new byte[(int) file.length()];
    InputStream is = new FileInputStream(file);
    try {
      // A single read may return fewer bytes than asked, so it loops until the array is full.
      for (int i = 0; i < buf.length;) {
        int remaining = buf.length - i;
        int read = is.read(buf, i, remaining);
        // Early end of stream returns a trimmed copy of the bytes read so far.
        if (read == -1) {
          // file shorter than expected
          byte[] smaller = new byte[i];
          System.arraycopy(buf, 0, smaller, 0, i);
          return smaller;
        }
        i += read;
      }
      return buf;
    } finally {
      is.close();
    }
  }
}
