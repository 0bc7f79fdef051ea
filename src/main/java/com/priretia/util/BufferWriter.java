/*
 * Collects every character written into an in-memory buffer that toString returns;
 * XmlElement.toString renders its tree through it. Close and flush do nothing, so the text stays
 * readable afterwards.
 */
package com.priretia.util;

import java.io.Writer;

/**
 * Writer collecting everything written into a string buffer.
 */
final class BufferWriter extends Writer {

  StringBuffer sb;
  final XmlElement element;

  BufferWriter(XmlElement element) {
    this.element = element;
    this.sb = new StringBuffer();
  }

  public final void close() {
  }

  public final void flush() {
  }

  public final void write(char[] text, int offset, int length) {
    sb.append(text, offset, length);
  }

  public final String toString() {
    return this.sb.toString();
  }
}
