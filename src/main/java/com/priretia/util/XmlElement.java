package com.priretia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Simple XML element tree with a minimal parser. Only a subset of the XML
 * standard is supported, not allowing any markup in the elements text, CDATA,
 * major XML 1.x constructs.
 */
public final class XmlElement {

  public String name;
  private Hashtable<String, String> attributes = new Hashtable<String, String>();
  private String text = null;
  private Vector<XmlElement> children;

  /**
   * Constructor
   */
  public XmlElement(String name) {
    this.name = name;
  }

  /**
   * Set the character element data to a string
   */
  public final void setText(String text) {
    // store null rather than empty string
    if (text != null && text.trim().equals("")) {
      this.text = null;
    } else {
      this.text = text;
    }
  }

  /**
   * Get the character data of this element
   */
  public final String getText() {
    return this.text;
  }

  /**
   * Whether this element has one or more child elements (allows text)
   */
  private boolean hasChildren() {
    return this.children != null && this.children.size() > 0;
  }

  /**
   * Find the number of direct children of this element
   */
  public final int getChildCount() {
    return this.hasChildren() ? this.children.size() : 0;
  }

  /**
   * Find the direct child element with a name
   * 
   * @param name
   *          element name (case-sensitive)
   * @return first child found or null
   */
  public final XmlElement findChild(String name) {
    XmlElement result = null;
    for (int i = 0; i < this.getChildCount(); i++) {
      XmlElement child = this.getChild(i);
      if (name.equals(child.name)) {
        result = child;
        break;
      }
    }
    return result;
  }

  /**
   * Get all direct child elements (might be empty)
   */
  public final Vector<XmlElement> getChildren() {
    // lazy create
    if (children == null) {
      children = new Vector<XmlElement>();
    }
    return children;
  }

  /**
   * Get child element at index
   */
  public final XmlElement getChild(int index) {
    // Throws NullPointerException if no child was ever added; use getChildCount first.
    return this.children.elementAt(index);
  }

  /**
   * Add a child element
   */
  public final void addChild(XmlElement child) {
    // lazy create
    if (this.children == null) {
      this.children = new Vector<XmlElement>();
    }
    this.children.addElement(child);
  }

  /**
   * Gets all attributes in a hashtable with key/value pairs
   */
  public final Hashtable<String, String> getAttributes() {
    return this.attributes;
  }

  /**
   * Set an attribute value
   */
  public final void setAttribute(String name, String value) {
    if (name != null) {
      if (value == null) {
        this.attributes.remove(name);
      } else {
        this.attributes.put(name, value);
      }
    }
  }

  /**
   * Whether an attribute with a name exists
   */
  public final boolean hasAttribute(String name) {
    // Hashtable never stores null values, so this check is the same as containsKey.
    return this.attributes.get(name) != null;
  }

  /**
   * Get an attribute value by name (or null)
   */
  public final String getAttribute(String name) {
    return getAttributeOrDefault(name, null);
  }

  /**
   * Get an attribute value by name (or a default)
   */
  public final String getAttributeOrDefault(String name, String def) {
    String value = this.attributes.get(name);
    if (value == null) {
      value = def;
    }
    return value;
  }

  /**
   * Parse an XML input stream to an element. The input is decoded as
   * ISO-8859-1.
   * 
   * @param in
   *          the input stream of XML
   * 
   * @deprecated
   */
  @Deprecated
  public static final XmlElement parse(InputStream in) throws IOException {
    InputStreamReader r = new InputStreamReader(in, "ISO-8859-1");
    return parseReader(r);
  }

  /**
   * Parse an XML string to an element.
   * 
   * @param text
   *          the string of XML
   * 
   * @deprecated
   */
  @Deprecated
  public static final XmlElement parseString(String text) {
    XmlElement root = new XmlElement(null);
    return parseXml(text);
  }

  /**
   * Parse an XML InputStreamReader to an element subtree. The reader must be
   * passed with the correct encoding of input bytes (properly decoded).
   * 
   * @param reader
   *          the input reader of XML
   */
  private static final XmlElement parseReader(InputStreamReader reader) throws IOException {
    StringBuffer sb = new StringBuffer();
    char[] buffer = new char[256];
    int read = reader.read(buffer, 0, buffer.length);
    while (read != -1) {
      sb.append(buffer, 0, read);
      read = reader.read(buffer, 0, buffer.length);
    }
    XmlElement root = new XmlElement(null);
    return parseXml(sb.toString());
  }

  /**
   * Parses a string of xml char data
   * 
   * @param text
   *          the xml string
   * @return the XmlElement subtree for this text, or null if tags are left open
   */
  private static final XmlElement parseXml(String text) {
    XmlElement root = null;
    XmlElement current = null;
    // element stack
    Stack<XmlElement> elementStack = new Stack<XmlElement>();
    // lexer state
    int state = 0;
    char[] chars = text.toCharArray();
    // attribute name
    String attrName = null;
    // character data for current attribute value
    StringBuffer nodeText = null;
    // textnode start position
    int txtPos1 = -1, txtPos2 = -1;
    // element or attribute name positions
    int attPos1 = -1, attPos2 = -1;
    // attr.value positions
    int valPos1 = -1, valPos2 = -1;
    // entity position
    int chrQuot1 = -1;
    // character is a number or character
    boolean chrNum = false;
    // is a hexadecimal character ncr
    boolean chrHex = false;
    // is a closing tag
    boolean isClosingTag = false;
    // attr should have " quotes (by first found char)
    boolean attHasDQuotes = false;
    // push any tag opened on element stack?
    boolean push = false;
    // for each character in text
    for (int i = 0; i < chars.length; i++) {
      switch (state) {
      case 0:
        // out of node
        if (chars[i] == '<') {
          // in node
          if (chars.length > i + 3 && chars[i + 1] == '!' && chars[i + 2] == '-' && chars[i + 3] == '-') {
            state = 6;
            i = i + 3;
            // xml comment followed
          } else if (chars.length > i + 1 && chars[i + 1] == '!') {
            state = 7;
            // dtd section or unsupported CDATA section follows
            i = i + 1;
          } else if (chars.length > i + 1 && chars[i + 1] == '?') {
            state = 8;
            // xml header followed
            i = i + 1;
          } else {
            // tag opened
            state = 1;
          }
        }
        break;
      case 1:
        // in start node (before element name)
        if (chars[i] == '/') {
          // closing node
          isClosingTag = true;
          // preceeding node text set
          if (txtPos1 != -1 && !elementStack.empty()) {
            // txtPos2 points at the '<', so the text excludes it; a single character before '<'
            // gives length 0 and is dropped.
            txtPos2 = i - 1;
            if (txtPos2 - txtPos1 > 0) {
              String elemText = new String(chars, txtPos1, txtPos2 - txtPos1);
              // set node text to parent element
              XmlElement parent = elementStack.peek();
              if (parent != null) {
                elemText = elemText.trim();
                elemText = unescape(elemText);
                parent.setText(elemText);
              }
            }
          }
          // closing tag starts one char later
          attPos1 = i + 1;
        } else {
          isClosingTag = false;
          attPos1 = i;
        }
        attPos2 = -1;
        state = 2;
        break;
      case 2:
        // in element name
        if (chars[i] == '/' && chars.length > i + 1 && chars[i + 1] == '>') {
          // tag closed, another node starts two characters later
          txtPos1 = i + 2;
          state = 0;
          attPos2 = i;
          push = false;
        } else if (chars[i] == '>') {
          // tag closed, another node starts later
          txtPos1 = i + 1;
          state = 0;
          attPos2 = i;
          push = true;
        } else if (chars[i] == ' ' || !isClosingTag && (chars[i] == 10 || chars[i] == 13 || chars[i] == 9)) {
          // start node read before attributes
          state = 3;
          attPos2 = i;
          push = false;
        } else {
          // in start node
        }
        if (attPos2 != -1) {
          // element name found
          String nodeName = new String(chars, attPos1, attPos2 - attPos1);
          // A closing tag pops whatever is on top without checking the name, so mismatched tags
          // are accepted.
          if (isClosingTag && !elementStack.empty()) {
            // pop closing element
            elementStack.pop();
          } else {
            // open/closing empty element: create new
            current = new XmlElement(nodeName);
            // Only the first element becomes the root; later top-level elements are created but
            // attached to nothing.
            if (root == null) {
              // first element is the root
              root = current;
            }
            // add to children
            if (!elementStack.empty()) {
              // parent is element on top of stack
              XmlElement parent = elementStack.peek();
              parent.addChild(current);
            }
            // push for children
            if (push) {
              elementStack.push(current);
            }
          }
        }
        break;
      case 3:
        // in start node (until end of tag or attribute stuff)
        if (chars[i] == '/' && chars.length > i + 1 && chars[i + 1] == '>') {
          // tag closed, another node starts later
          txtPos1 = i + 2;
          // Skip the '>' of "/>" so the main loop does not see it again.
          i++;
          state = 0;
        } else if (chars[i] == '>') {
          txtPos1 = i + 1;
          // An element with attributes is pushed here at '>', not in state 2, because state 2 set
          // push=false for it.
          if (current != null) {
            // push element for children
            elementStack.push(current);
          }
          // tag closed
          state = 0;
        } else if (chars[i] == ' ' || chars[i] == 10 || chars[i] == 13 || chars[i] == 9) {
          // may be whitespace between attributes
        } else {
          // in node attribute name
          state = 4;
          attPos1 = i;
          attPos2 = -1;
        }
        break;
      case 4:
        // in node attribute name
        if (chars[i] == ' ') {
          attPos2 = i;
        } else if (chars[i] == '=') {
          // attribute name read, value follows after quotes and whitespace
          if (attPos2 == -1) {
            attPos2 = i;
          }
          state = 5;
          // not in value yet (waiting for quotes if any)
          valPos1 = -1;
          valPos2 = -1;
        }
        if (attPos2 != -1) {
          // attribute name found
          attrName = new String(chars, attPos1, attPos2 - attPos1);
          // Trimming removes the spaces that the ' ' branch captures when there are blanks before
          // '='.
          attrName = attrName.trim();
        }
        break;
      case 5:
        // in attribute value quote or non quote phase
        if (chars[i] == '"' || chars[i] == '\'') {
          if (valPos1 == -1) {
            // start of attribute value found
            attHasDQuotes = (chars[i] == '"');
            valPos1 = i + 1;
            nodeText = new StringBuffer();
          } else if (valPos2 == -1) {
            // check quotes "
            if (attHasDQuotes && chars[i] == '"' || !attHasDQuotes && chars[i] == '\'') {
              // end of attribute value found
              String attVal = new String(chars, valPos1, i - valPos1);
              // update element
              if (current != null) {
                // The value comes from nodeText, which holds the decoded entities; attVal above is
                // the raw slice.
                current.setAttribute(attrName, nodeText.toString());
              }
              // back to node attributes
              state = 3;
              attrName = null;
              valPos2 = i;
            } else {
              // the other quote character is part of the value
              nodeText.append(chars[i]);
            }
          }
        } else {
          // not a quote character
          if (valPos1 != -1) {
            if (chars[i] == '&') {
              chrNum = false;
              // & introduces a entity or &#x or &#
              if (chars.length > i + 1 && chars[i + 1] == '#') {
                chrNum = true;
                if (chars.length > i + 2 && chars[i + 2] == 'x') {
                  // &#x + hexnumber
                  i = i + 2;
                  chrHex = true;
                } else {
                  // &# + number
                  i = i + 1;
                  chrHex = false;
                }
              } else {
                // & + alphanumeric
                chrHex = false;
              }
              // Entity chars are not appended until ';', because text is appended only while
              // chrQuot1 is -1.
              chrQuot1 = i + 1;
            } else if (chars[i] == ';' && chrQuot1 != -1) {
              String entity = new String(chars, chrQuot1, i - chrQuot1);
              if (chrHex) {
                // A malformed number throws NumberFormatException from parseXml. Values above
                // 0xFFFF are truncated by the char cast.
                Integer hexValue = Integer.valueOf(entity, 16);
                int decValue = hexValue.intValue();
                nodeText.append((char) decValue);
              } else if (chrNum) {
                Integer decValue = Integer.valueOf(entity);
                nodeText.append((char) decValue.intValue());
              } else {
                // named entity, unknown ones are dropped
                char c = 0;
                // unicode values
                if ("uuml".equals(entity)) {
                  c = 252;
                } else if ("auml".equals(entity)) {
                  c = 228;
                } else if ("ouml".equals(entity)) {
                  c = 246;
                } else if ("Uuml".equals(entity)) {
                  c = 220;
                } else if ("Auml".equals(entity)) {
                  c = 196;
                } else if ("Ouml".equals(entity)) {
                  c = 214;
                } // basic xml stuff
                else if ("lt".equals(entity)) {
                  c = '<';
                } else if ("gt".equals(entity)) {
                  c = '>';
                } else if ("amp".equals(entity)) {
                  c = '&';
                } else if ("quot".equals(entity)) {
                  c = '"';
                }
                // c == 0 means the named entity is not in the list; such entities vanish from the
                // value.
                if (c != 0) {
                  nodeText.append(c);
                }
              }
              // entity parsed
              chrQuot1 = -1;
            } else if (chrQuot1 == -1) {
              // just append text
              nodeText.append(chars[i]);
            }
          }
        }
        break;
      case 6:
        // in comment <!--
        if (chars.length > i + 2 && chars[i] == '-' && chars[i + 1] == '-' && chars[i + 2] == '>') {
          state = 0;
          i = i + 2;
          // Text after a comment, DTD section or header restarts txtPos1, so text before these
          // constructs is discarded.
          txtPos1 = i + 1;
        }
        break;
      case 7:
        // in dtd or unsupported cdata section
        if (chars[i] == '>') {
          state = 0;
          txtPos1 = i + 1;
        }
        break;
      case 8:
        // in xml header
        if (chars.length > i + 1 && chars[i] == '?' && chars[i + 1] == '>') {
          state = 0;
          i = i + 1;
          txtPos1 = i + 1;
        }
        break;
      default:
        // impossible
      }
    } // for each char
    // Unclosed tags make the whole parse return null, not a partial tree.
    if (!elementStack.empty()) {
      // end tags not found
      return null;
    }
    return root;
  }

  /**
   * Replace XML entity constants
   */
  private static String unescape(String chunk) {
    // Numeric forms are replaced before "&amp;" so that "&amp;lt;" becomes "&lt;" and not "<". The
    // "&#38;" replacement at the end can still produce text that forms a new entity.
    chunk = unescapeDecimal(chunk);
    chunk = StringReplacer.replaceAll(chunk, "&#34;", "\"");
    chunk = StringReplacer.replaceAll(chunk, "&#60;", "<");
    chunk = StringReplacer.replaceAll(chunk, "&#62;", ">");
    chunk = StringReplacer.replaceAll(chunk, "&#58;", ":");
    chunk = StringReplacer.replaceAll(chunk, "&quot;", "\"");
    chunk = StringReplacer.replaceAll(chunk, "&lt;", "<");
    chunk = StringReplacer.replaceAll(chunk, "&gt;", ">");
    chunk = StringReplacer.replaceAll(chunk, "&amp;", "&");
    chunk = StringReplacer.replaceAll(chunk, "&#38;", "&");
    // &#252; -> ü
    chunk = StringReplacer.replaceAll(chunk, "&#252;", "ü");
    // &#246; -> ö;
    chunk = StringReplacer.replaceAll(chunk, "&#246;", "ö");
    // &#228; -> ä;
    chunk = StringReplacer.replaceAll(chunk, "&#228;", "ä");
    // &#223; -> ß;
    chunk = StringReplacer.replaceAll(chunk, "&#223;", "ß");
    // detect &#xHH; with two hex digits 0..9 a..f
    StringBuffer sb = new StringBuffer();
    int i = chunk.indexOf("&#x", 0);
    boolean found = false;
    while (i != -1) {
      int decValue = 0;
      // A reference too short to hold two hex digits near the end of the text is skipped.
      char x = i + 5 < chunk.length() ? chunk.charAt(i + 5) : 0;
      if (x == ';') {
        // &#xHH;
        char h0 = chunk.charAt(i + 3);
        char h1 = chunk.charAt(i + 4);
        // Only lowercase two-digit hex is converted; forms such as "&#xAB;" or "&#x1;" are left as
        // they are.
        if ((h0 >= 0x30 && h0 <= 0x39 || h0 >= 0x61 && h0 <= 0x66) && (h1 >= 0x30 && h1 <= 0x39 || h1 >= 0x61 && h1 <= 0x66)) {
          // convert ncr to unicode
          String hexValue = h0 + "" + h1;
          Integer tmp = Integer.valueOf(hexValue, 16);
          decValue = tmp.intValue();
          sb.append(chunk.substring(0, i) + (char) decValue);
          chunk = chunk.substring(i + 6);
          // The text before i has been moved into sb, so the search restarts at the start of the
          // remaining chunk.
          i = 0;
          found = true;
        } else {
          // ignore
          i++;
        }
      } else {
        // not a two-digit reference, skip
        i++;
      }
      // search the next
      i = chunk.indexOf("&#x", i);
    }
    // ok, some entities replaced
    if (found) {
      sb.append(chunk);
      chunk = sb.toString();
    }
    return chunk;
  }

  /**
   * Replace decimal character references, except the ampersand
   */
  private static String unescapeDecimal(String chunk) {
    StringBuffer sb = new StringBuffer();
    int start = 0;
    int i = chunk.indexOf("&#", 0);
    while (i != -1) {
      int end = i + 2;
      while (end < chunk.length() && chunk.charAt(end) >= '0' && chunk.charAt(end) <= '9') {
        end++;
      }
      int value = -1;
      if (end > i + 2 && end - i - 2 <= 5 && end < chunk.length() && chunk.charAt(end) == ';') {
        value = Integer.parseInt(chunk.substring(i + 2, end));
      }
      if (value != -1 && value != 38 && value <= 0xFFFF) {
        sb.append(chunk.substring(start, i)).append((char) value);
        start = end + 1;
        i = chunk.indexOf("&#", start);
      } else {
        i = chunk.indexOf("&#", i + 1);
      }
    }
    sb.append(chunk.substring(start));
    return sb.toString();
  }

  /**
   * Escape text for xml output
   */
  private static void escape(StringBuffer sb, String text) {
    // always escape xml control characters < > & "
    // and characters above 127 as numeric references
    char[] bytes = text.toCharArray();
    for (int i = 0; i < bytes.length; i++) {
      // escape ascii
      int c = bytes[i];
      if (c < 128) {
        // escape as xml control characters
        switch (c) {
        // quot
        case 34:
          sb.append("&#34;");
          break;
        // amp
        case 38:
          sb.append("&#38;");
          break;
        // lt
        case 60:
          sb.append("&#60;");
          break;
        // gt
        case 62:
          sb.append("&#62;");
          break;
        default:
          sb.append((char) c);
          break;
        }
      } else {
        // numeric character reference
        sb.append("&#").append(c).append(";");
      }
    }
  }

  /**
   * @deprecated
   */
  @Deprecated
  private void write(Writer out) throws IOException {
    // An element is written as self-closing only when it has neither text nor children.
    boolean empty = text == null && !hasChildren();
    StringBuffer sb = new StringBuffer("<");
    sb.append(name);
    // Hashtable order is unspecified, so attribute order in the output can vary between runs.
    Enumeration<String> e = this.attributes.keys();
    while (e.hasMoreElements()) {
      String key = e.nextElement();
      String value = this.attributes.get(key);
      sb.append(" ").append(key).append("=\"");
      escape(sb, value);
      sb.append("\"");
    }
    // immediate close
    if (empty) {
      sb.append("/>");
    } else {
      sb.append(">");
      // nested elements follow the opening tag
      if (hasChildren()) {
        // write first part
        out.write(sb.toString(), 0, sb.length());
        // clear
        sb = new StringBuffer();
        for (int i = 0; i < getChildCount(); i++) {
          XmlElement child = getChild(i);
          child.write(out);
        }
      }
      // text follows the children
      if (this.text != null) {
        escape(sb, this.text);
      }
      sb.append("</").append(name).append(">");
    }
    // write remaining part
    out.write(sb.toString(), 0, sb.length());
  }

  /**
   * Render element to text.
   */
  public final String toString() {
    // BufferWriter keeps all output in memory; its write methods declare no IOException, so the
    // catch below cannot fire.
    BufferWriter w = new BufferWriter(this);
    try {
      this.write(w);
    } catch (IOException x) {
      // hardly happens
    }
    return w.toString();
  }

  /**
   * Deep (recursive) equals. Checks for equal names, attributes, texts, number
   * of children and equality of immediate children (recursive check for
   * subtrees).
   */
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof XmlElement)) {
      return false;
    }
    // deep comparison
    return XmlElement.deepEquals(this, (XmlElement) o);
  }

  /**
   * Deep equals for two xml element trees, checking equal names, attributes and
   * texts, number and the subtree for equality.
   */
  private static final boolean deepEquals(XmlElement p, XmlElement q) {
    boolean equals = false;
    // A null name on either side throws NullPointerException here.
    if (p.name.equals(q.name) && p.attributes.equals(q.attributes) && (p.text == null ? q.text == null : p.text.equals(q.text))) {
      // getChildren creates empty child vectors on both elements as a side effect of comparing
      // them.
      Vector<XmlElement> pChildren = p.getChildren();
      Vector<XmlElement> qChildren = q.getChildren();
      if (pChildren.size() == qChildren.size()) {
        equals = true;
        for (int i = 0; i < pChildren.size(); i++) {
          if (!deepEquals(pChildren.elementAt(i), qChildren.elementAt(i))) {
            equals = false;
            break;
          }
        }
      }
    }
    return equals;
  }
}
