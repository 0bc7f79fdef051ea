package com.priretia.checksum;

import java.io.UnsupportedEncodingException;

/**
 * A simple checksum algorithm, which combines a name with a key to produce a
 * 16-byte hash.
 */
public final class Checksum {

  /**
   * Create an initial block for the key
   */
  private static byte[] seedBlock(String key) {
    // Keys of 16 bytes or more are summed into the 16 slots; shorter keys repeat, so "ab" gives
    // the pattern a,b,a,b... across all 16 slots.
    byte[] seed = new byte[16];
    byte[] keybuf;
    try {
      keybuf = key.getBytes("ISO-8859-1");
    } catch (UnsupportedEncodingException x) {
      // default encoding
      keybuf = key.getBytes();
    }
    // clear
    for (int j = 0; j < 16; j++) {
      seed[j] = 0x00;
    }
    // repeat 16-times according to key length
    // for shorter keys
    for (int i = 0; i < 16 || i < keybuf.length; i++) {
      // Byte addition wraps silently. An empty key makes keybuf.length zero and this modulo throws
      // ArithmeticException.
      seed[(i % 16)] += keybuf[i % keybuf.length];
    }
    return seed;
  }

  /**
   * Combine a name and a key into one block
   * 
   * @param name
   *          name to combine
   * @param key
   *          key to combine
   * @return combined 16-byte block
   */
  public static byte[] combine(String name, String key) {
    byte[] buf = Checksum.seedBlock(name);
    byte[] kbuf = Checksum.seedBlock(key);
    for (int i = 0; i < 16; i++) {
      for (int j = 0; j < 16; j++) {
        // Each step reads slots of buf that may already have been updated in this pass, so the
        // result depends on this exact loop order.
        buf[i] = (byte) (buf[i] + kbuf[j] + buf[(kbuf[j] & 0xFF) % 16]);
      }
    }
    return buf;
  }
}
