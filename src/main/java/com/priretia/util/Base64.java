package com.priretia.util;

/**
 * Simple Base64 encoding/decoding for use with simple binary data blocks (EOL
 * chars are never encoded, line width is not limited).
 */
public final class Base64 {

  /**
   * Encode a byte buffer using base64.
   * 
   * @param buf
   *          the data to encode
   * @return string representation of data
   */
  public static String encode(byte[] buf) {
    StringBuffer sb = new StringBuffer();
    // foreach 3 byte group
    for (int i = 0; i < buf.length; i = i + 3) {
      sb.append(Base64.encodeGroup(buf, i));
    }
    return sb.toString();
  }

  /**
   * Encode one group of 3 bytes at index
   */
  private static char[] encodeGroup(byte[] buf, int index) {
    // must encode n+1 bytes
    int count = buf.length - index - 1;
    // limit to 3 bytes
    if (count >= 2) {
      count = 2;
    }
    // pack bytes
    int group = 0;
    // Missing trailing bytes stay zero in group, so the unused low bits encode as 'A' before the
    // padding overwrites them.
    for (int i = 0; i <= count; i++) {
      // convert to unsigned 8-bit
      int x = buf[index + i];
      if (x < 0) {
        x = 256 + x;
      }
      // shift byte to position and concatenate
      group = group + (x << ((2 - i) * 8));
    }
    // encode 3byte to 4 x 6bit as base64 chars
    char[] code = new char[4];
    for (int i = 0; i < 4; i++) {
      // extract byte to encode (6 bit)
      int x = (group >>> ((3 - i) * 6)) & 0x0000003F;
      // encode 0..63 to a base64 char
      char y;
      if (x >= 0 && x <= 25) {
        // map 0..25 to A..Z
        y = (char) (x + 65);
      } else if (x >= 26 && x <= 51) {
        // map 26..51 to a..z
        y = (char) ((x - 26) + 97);
      } else if (x >= 52 && x <= 61) {
        // map 52..61 to 0..9
        y = (char) ((x - 52) + 48);
      } else if (x == 62) {
        // 62 to +
        y = '+';
      } else if (x == 63) {
        // 63 to /
        y = '/';
      } else {
        // should never happen
        y = '?';
      }
      // concatenate to char[4]
      code[i] = y;
    }
    // mark partial block with =
    if (count <= 0) {
      // One input byte yields two real chars and "=="; two bytes yield three chars and "=". For
      // example, a 4-byte buffer encodes to 8 chars ending in "==".
      code[2] = '=';
    }
    if (count < 2) {
      code[3] = '=';
    }
    return code;
  }

  /**
   * Decode a base64 encoded string to its data bytes.
   * 
   * @param text
   *          base64 encoded text (produced by encode method above).
   * @return byte array of decoded data
   */
  public static byte[] decode(String text) {
    // adjust buffer length for '=' chars at the end
    int flen = text.length() * 6 / 8;
    // decode number of = chars
    int extra = 0;
    for (int i = text.length() - 1; i >= 0; i--) {
      if (text.charAt(i) == '=') {
        extra++;
      } else {
        break;
      }
    }
    // Input whose length is not a multiple of 4 can make charAt below go out of range.
    byte[] buf = new byte[flen - extra];
    // decode all 4 groups
    int n = 0;
    for (int i = 0; i < text.length(); i = i + 4) {
      // decode one group of 4 chars to 3 bytes
      int x = Base64.decodeChar(text.charAt(i)) << 18;
      int y = Base64.decodeChar(text.charAt(i + 1)) << 12;
      int z = Base64.decodeChar(text.charAt(i + 2)) << 6;
      int w = Base64.decodeChar(text.charAt(i + 3));
      int decoded = x + y + z + w;
      // extract 8-bit to byte buffer
      for (int j = 0; j < 3 && n + j < buf.length; j++) {
        // write next byte (descending)
        int pos = 2 - j; // max 2 bytes to write
        byte b = (byte) ((decoded >> (pos * 8)) & 0xFF);
        buf[n + j] = b;
      }
      n += 3;
    }
    return buf;
  }

  /**
   * Decode one sigle character of base64 encoded data. The 64 character
   * alphabet used by Base64 is decoded to a 6 bit integer value.
   */
  private static int decodeChar(char c) {
    int w;
    if (c >= 'A' && c <= 'Z') {
      w = (c - 'A');
    } else if (c >= 'a' && c <= 'z') {
      w = (c - 'a') + 26;
    } else if (c >= '0' && c <= '9') {
      w = (c - '0') + 52;
    } else if (c == '+') {
      w = 62;
    } else if (c == '/') {
      w = 63;
    } else if (c == '=') {
      // Padding counts as zero bits, and those bits fall in bytes the loop above never writes.
      w = 0; // end of block
    } else {
      // Characters outside the alphabet give -1, and that value is summed into the group without
      // any check.
      w = -1;
    }
    return w;
  }

}
