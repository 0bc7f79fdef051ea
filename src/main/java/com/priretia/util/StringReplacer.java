package com.priretia.util;

/**
 * Utility to replace substrings.
 */
public final class StringReplacer {

  /**
   * Replace all occurences of a substring in a string
   */
  public static String replaceAll(String text, String find, String replace) {
    StringBuffer sb = new StringBuffer();
    // An empty find string would match at position 0 forever: it leaves the text unchanged.
    int i = find.length() == 0 ? -1 : text.indexOf(find);
    String t = text;
    boolean found = false;
    while (i != -1) {
      found = true;
      // The search continues after each inserted replacement, so text produced by a replacement is
      // not matched again.
      sb.append(t.substring(0, i) + replace);
      t = t.substring(i + find.length());
      i = t.indexOf(find);
    }
    // replace found
    if (found) {
      sb.append(t);
      return sb.toString();
    } else {
      return t;
    }
  }

}
