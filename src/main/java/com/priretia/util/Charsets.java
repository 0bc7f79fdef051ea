/*
 * Holds two Charset constants and converts strings to and from bytes by charset name, turning the
 * checked UnsupportedEncodingException into an unchecked RuntimeException.
 */
package com.priretia.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Common character sets and conversions between strings and bytes.
 */
public final class Charsets {

  /**
   * Both are resolved when the class initializes; an unsupported name would make loading the class
   * fail.
   */
  public static final Charset UTF_8 = Charset.forName("UTF-8");
  public static final Charset ISO_8859_1 = Charset.forName("ISO_8859_1");

  public static String decodeString(byte[] buffer, Charset encoding) {
    try {
      return new String(buffer, encoding.name());
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  public static byte[] encodeString(String text, Charset encoding) {
    try {
      return text.getBytes(encoding.name());
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }
}
