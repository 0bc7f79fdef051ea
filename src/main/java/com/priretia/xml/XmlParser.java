/*
 * Parses an XML string into a tree of XmlElement objects and writes such a tree back out as XML
 * text. Parsing runs a hand-written tokenizer over a buffered Reader. advance refills a 1024-char
 * buffer that ends in a sentinel, nextContentToken and nextTagToken classify input between and
 * inside tags, and readMarkupStart handles whatever follows '<'. The code of the current token
 * sits in the token field, and its text runs from tokenStart to position, plus textBuffer once a
 * refill has split it. parseHead consumes an optional '<?...?>' declaration, parseElement recurses
 * through nested elements, and decodeEntities resolves numeric and the five named references.
 */
package com.priretia.xml;

import com.priretia.util.XmlElement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is simple XML parser.
 *
 */
public final class XmlParser {


    /**
     * Source of characters for advance; applyEncoding can replace it with a reader over
     * inputStream.
     */
    private Reader reader;
    private InputStream inputStream;
    /**
     * When set, applyEncoding rebuilds the reader with the encoding field; applyEncoding clears it
     * before use.
     */
    private boolean encodingPending;
    /**
     * Replaced by parseHead with the quote-stripped encoding attribute of a '<?...?>' declaration.
     */
    private String encoding = "UTF-8";
    /**
     * Last character read, held as an int so that -1 can mark end of input.
     */
    private int current;
    /**
     * Holds 1024 data chars plus one slot for the sentinel 23, written right after the last char
     * read, so advance spots the buffer end without a separate bounds check on every character.
     */
    private char[] buffer = new char[1025];
    /**
     * Number of chars from the last read, or -1 once the reader is exhausted.
     */
    private int bufferLength = 0;
    /**
     * Holds the part of the current token that was read before a refill overwrote the buffer.
     */
    private StringBuffer textBuffer = new StringBuffer();
    private int tokenStart = 0;
    private int position = 0;
    /**
     * Token codes set by the tokenizer: -1 end of input, 0 '<name', 1 '>', 2 '/>', 3 a whole end
     * tag, 4 '=', 5 a name, 6 a quoted value, 7 '<?', 8 '?>', 9 a whitespace run, 10 other text,
     * 11 '<![CDATA[', 12 '<!--'.
     */
    private int token;
    /**
     * The only named references decodeEntities accepts; any other name makes it throw.
     */
    static Hashtable<String, String> entities = new Hashtable<String, String>();

    static {
        entities.put("lt", "<");
        entities.put("gt", ">");
        entities.put("amp", "&");
        entities.put("quot", "\"");
        entities.put("apos", "'");
    }

    /**
     * Parses xml.
     *
     * @param content xml document.
     * @return root xml element.
     */
    public static XmlElement parse(String content) {
        try {
            // The string is turned into UTF-8 bytes and read back through a UTF-8 reader, so the
            // tokenizer always works on a Reader.
            ByteArrayInputStream is = new ByteArrayInputStream(content.getBytes("UTF-8"));
            Reader reader = new InputStreamReader(is, "UTF-8");
            XmlParser parser = new XmlParser(reader);
            // The constructor has already loaded the first token, so parseHead sees '<?' as token
            // 7 if a declaration is present.
            parser.parseHead();
            parser.skipWhitespaceText();
            // parseElement demands token 0, so anything other than whitespace or comments before
            // the root tag makes it throw.
            XmlElement result = parser.parseElement();
            parser.skipWhitespaceText();
            // Only end of input may follow the root. For "<a/><b/>", the token after "<a/>" is 0
            // for "<b", and the parse throws.
            if (parser.token != -1) {
                throw new IOException("Too much content " + parser.token);
            }
            return result;
        } catch (IOException e) {
            // Callers get an unchecked exception; the IOException is its cause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates parser.
     *
     * @param reader xml document.
     * @throws IOException read or syntax error.
     */
    private XmlParser(Reader reader) throws IOException {
        this.reader = reader;
        // Setting position -1 with bufferLength 0 and the sentinel in slot 0 makes the first
        // advance land on the sentinel and trigger the first read.
        buffer[0] = (char) 23;
        this.position = -1;
        advance();
        // Loads the first token so that parseHead and parseElement can inspect the token field.
        nextContentToken();
    }

    /**
     * Forward to next character in the reader.
     *
     * @throws IOException read error.
     */
    private void advance() throws IOException {

        current = buffer[++position];
        // A real char 23 inside the data sits below bufferLength and is returned as an ordinary
        // character; only the sentinel past the end triggers a refill.
        if (current == 23 && position >= bufferLength) {

            // Saves the unfinished token text before the read overwrites the buffer; takeText
            // later joins it with the rest.
            textBuffer.append(buffer, tokenStart, position - tokenStart);

            // Reads at most 1024 chars, so slot 1024 stays free for the sentinel.
            bufferLength = reader.read(buffer, 0, 1024);
            tokenStart = 0;
            position = 0;
            if (bufferLength == -1) {
                buffer[0] = (char) 23;
                // End of input is reported to every caller as current -1.
                current = -1;
            } else {
                buffer[bufferLength] = 23;
                current = buffer[0];
            }
        }
    }

    /**
     * Returns text of the current token.
     *
     * @return token text.
     */
    private String takeText() {
        String result;
        // Fast path: the whole token still lies in the buffer. The text ends just before the
        // current character.
        if (textBuffer.length() == 0) {
            result = new String(buffer, tokenStart, position - tokenStart);
        } else {
            textBuffer.append(buffer, tokenStart, position - tokenStart);
            // Moving tokenStart up to position stops a second call from appending the same
            // characters again, so repeated calls return the same text.
            tokenStart = position;
            result = textBuffer.toString();
        }
        return result;
    }

    /**
     * Marks text start.
     */
    private void markStart() {
        // Starts a new token, dropping any text saved from an earlier one.
        textBuffer.setLength(0);
        tokenStart = position;
    }

    /**
     * Returns given substring of the current token text.
     *
     * @param start start position.
     * @param end end position; a value not above zero counts from the end.
     * @return substring.
     */
    private String slice(int start, int end) {
        String result;
        // With end 0 or below, the cut is made from the end: slice(1, 0) on "<item" gives "item",
        // and slice(1, -1) on "'abc'" gives "abc".
        if (end <= 0) {
            String chunk = takeText();
            result = chunk.substring(start, chunk.length() + end);
        } else {
            result = takeText().substring(start, end);
        }
        return result;
    }

    /**
     * Reloads reader to read from specific encoding.
     *
     * @throws IOException unsupported encoding.
     */
    private void applyEncoding() throws IOException {
        if (encodingPending) {
            try {
                encodingPending = false;
                // The new reader wraps inputStream in the named charset; an unknown charset name
                // surfaces as IOException.
                reader = new InputStreamReader(inputStream, encoding);
            } catch (UnsupportedEncodingException unsupportedEncodingException) {
                throw new IOException("xml: unsupported encoding '" + encoding
                        + "'");
            }
        }
    }

    /**
     * Checks if character is whitespace.
     *
     * @return true for whitespace.
     */
    private boolean isWhitespace() {
        // Carriage return, line feed, tab and space.
        return (current == 13 || current == 10 || current == 9 || current == 32);
    }


    /**
     * Checks if actual character can be part of a name.
     *
     * @return true for a name character.
     */
    private boolean isNameChar() {
        boolean result = true;
        switch (current) {
            case 45:
            case 46:
            case 58:
            case 95: {
                break;
            }
            default: {
                if (!Character.isDigit((char) current) && !Character.isUpperCase((char) current) && !Character.isLowerCase((char) current)) {
                    result = false;
                }
                break;
            }
        }
        return result;
    }

    /**
     * Checks if actual character can start a name.
     *
     * @return true for a name start character.
     */
    private boolean isNameStartChar() {
        boolean result = true;
        // Only ':' and '_' or a cased letter may start a name, so digits, '-' and '.' can't.
        switch (current) {
            case 58:
            case 95: {
                break;
            }
            default: {
                if (!Character.isUpperCase((char) current) && !Character.isLowerCase((char) current)) {
                    result = false;
                }
                break;
            }
        }
        return result;
    }

    /**
     * Skips CData section.
     *
     * @throws IOException unexpected EOF in CDATA section
     */
    private void skipCData() throws IOException {
        // Called with current on the first char after "<![CDATA[". The token text ends up as the
        // body plus "]]>", which the caller strips with slice(0, -3). For "a]]>", the first ']' is
        // followed by a second, then '>', and the method returns past it.
        markStart();
        while (current != -1) {
            if (current == 93) {
                advance();
                // Extra ']' chars before '>' are absorbed, so "]]]>" ends the section too.
                while (current == 93) {
                    advance();
                    if (current == 62) {
                        advance();
                        return;
                    }
                }
            }
            if (current != -1) {
                advance();
            }
        }
        // An unterminated section is a syntax error.
        throw new IOException("unexpected EOF in CDATA section");
    }

    /**
     * Skips comment section.
     *
     * @throws IOException end of document reached.
     */
    private void skipComment() throws IOException {
        // Same scan as skipCData, but it ends at "-->". Callers drop the scanned text.
        markStart();
        while (current != -1) {
            if (current == 45) {
                advance();

                while (current == 45) {
                    advance();

                    if (current == 62) {
                        advance();
                        return;
                    }
                }
            }
            if (current != -1) {
                advance();
            }
        }
        throw new IOException("unexpected EOF in CDATA section");
    }

    /**
     * Moves to next content token.
     *
     * @throws IOException read or syntax error.
     */
    private void nextContentToken() throws IOException {
        // Used between tags, where quotes, '=' and '/' are ordinary text.
        markStart();
        switch (current) {
            case -1: {
                token = -1;
                break;
            }
            case 32:
            case 9:
            case 13:
            case 10: {
                advance();
                // The whole whitespace run becomes a single token 9.
                token = 9;
                while (isWhitespace()) {
                    advance();
                }
                break;
            }
            case 60: {
                advance();
                readMarkupStart();
                break;
            }
            default: {
                // Text runs up to the next '<' or end of input, with inner whitespace and
                // undecoded '&' references left in it.
                token = 10;
                while (current != 60 && current != -1) {
                    advance();
                }
                break;
            }
        }
    }

    /**
     * Moves to next tag token.
     *
     * @throws IOException read or syntax error.
     */
    private void nextTagToken() throws IOException {
        // Used inside tags and the declaration, where quotes, '=', '/', '?' and '>' have meaning.
        markStart();
        switch (current) {
            case -1: {
                token = -1;
                break;
            }
            case 32:
            case 9:
            case 13:
            case 10: {
                advance();
                token = 9;
                while (isWhitespace()) {
                    advance();
                }
                break;
            }
            case 39: {
                // The token text keeps both quotes. If the value is unterminated, current reaches
                // -1 and expect throws.
                do {
                    advance();
                } while (current != -1 && current != 39);

                expect('\'');
                token = 6;
                break;
            }
            case 34: {
                do {
                    advance();
                } while (current != -1 && current != 34);

                expect('"');
                token = 6;
                break;
            }
            case 47: {
                // A '/' inside a tag must be followed directly by '>', giving token 2.
                advance();
                expect('>');
                token = 2;
                break;
            }
            case 60: {
                advance();
                readMarkupStart();
                break;
            }
            case 61: {
                advance();
                token = 4;
                break;
            }
            case 62: {
                advance();
                token = 1;
                break;
            }
            case 63: {
                // '?' must be followed by '>', which closes the declaration.
                advance();
                expect('>');
                token = 8;
                break;
            }
            default: {
                if (isNameStartChar()) {
                    do {
                        advance();
                    } while (isNameChar());
                    token = 5;
                } else {
                    token = 10;
                    // Any other character starts a text run up to the next '<', which parseElement
                    // and parseHead then reject.
                    while (current != -1 && current != 60) {
                        advance();
                    }
                }
                break;
            }
        }
    }

    /**
     * Reads start tag markup.
     *
     * @throws IOException read or syntax error.
     */
    private void readMarkupStart() throws IOException {
        // Called with current on the char after '<'; the token text therefore starts with '<'.
        switch (current) {
            case 63: {
                advance();
                token = 7;
                break;
            }
            // Consumes the name, trailing whitespace and '>', so the text is like "</item >".
            // parseElement checks the name against its start tag.
            case 47: {
                advance();
                if (isNameStartChar()) {
                    advance();
                }
                while (isNameChar()) {
                    advance();
                }
                while (isWhitespace()) {
                    advance();
                }
                expect('>');
                token = 3;
                break;
            }
            case 33: {
                advance();
                // Any '<!' form other than a comment or CDATA start ends here as token 10, holding
                // only the chars read so far.
                token = 10;
                if (current == 45) {
                    advance();
                    if (current == 45) {
                        advance();
                        // "<!-" not followed by a second '-' stays token 10.
                        token = 12;
                    }
                    break;
                }
                if (current == 91) {
                    advance();
                    // Matches the chars 'C', 'D', 'A', 'T', 'A', '[' one by one. The first
                    // mismatch leaves token 10.
                    if (current != 67) {
                        break;
                    }
                    advance();
                    if (current != 68) {
                        break;
                    }
                    advance();
                    if (current != 65) {
                        break;
                    }
                    advance();
                    if (current != 84) {
                        break;
                    }
                    advance();
                    if (current != 65) {
                        break;
                    }
                    advance();
                    if (current != 91) {
                        break;
                    }
                    advance();
                    token = 11;
                }
                break;
            }
            default: {
                if (isNameStartChar()) {
                    do {
                        advance();
                    } while (isNameChar());
                    // A start tag gives token 0 with text like "<item"; any other character after
                    // '<' throws.
                    token = 0;
                } else {
                    throw new IOException("Character " + current);
                }
            }
        }
    }

    /**
     * Checks if correct current character is given.
     *
     * @param ch character to find.
     * @throws IOException unexpected character.
     */
    private void expect(char ch) throws IOException {
        // Consumes the expected character, so after success current is the next one.
        if (current != ch) {
            throw new IOException("Character " + current + " instead of " + ch);
        }
        advance();
    }

    /**
     * Skips whitespace and comments.
     *
     * @return skipped whitespace.
     * @throws IOException read or syntax error.
     */
    private String skipWhitespaceText() throws IOException {
        String text = "";
        // Comment and whitespace tokens are skipped by reading further with nextTagToken. The
        // joined whitespace is returned, and the callers here ignore it.
        while (token == 9 || token == 12) {
            if (token != 12) {
                text += takeText();
            } else {
                skipComment();
            }

            nextTagToken();
        }
        return text;
    }

    /**
     * Parses actual XML tag.
     *
     * @return parsed xml element.
     * @throws IOException read or syntax error.
     */
    private XmlElement parseElement() throws IOException {
        // Precondition: the current token is a start tag name.
        if (token != 0) {
            throw new IOException("parseXML: default2 Token " + token);
        }
        String name = slice(1, 0);
        nextTagToken();
        // A later duplicate attribute name overwrites the earlier value.
        Hashtable attributes = new Hashtable();

        skipWhitespaceText();


        // Each attribute must be name, '=', quoted value with no whitespace in between. In "a =
        // '1'", the space after the name yields token 9 and the check below throws.
        while (token == 5) {
            String key = takeText();
            nextTagToken();
            if (token != 4) {
                throw new IOException(
                        "parseXML: not equal-Token but Token-"
                                + token);
            }
            nextTagToken();
            if (token != 6) {
                throw new IOException(
                        "parseXML: not attribute-Token but Token-"
                                + token);
            }
            StringBuffer tempB = new StringBuffer();
            // Quotes are cut first, then references are decoded: "'a&amp;b'" becomes "a&b".
            decodeEntities(tempB, slice(1, -1));
            String value = tempB.toString();
            nextTagToken();
            skipWhitespaceText();
            attributes.put(key, value);
        }


        XmlElement element = null;
        switch (token) {
            case 2: {
                // A self-closing element gets its attributes but no text and no children.
                nextContentToken();
                element = new XmlElement(name);
                Enumeration keys = attributes.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    element.setAttribute(key, (String) attributes.get(key));
                }
                break;
            }
            case 1: {
                Vector children = new Vector();
                StringBuffer txtBuffer = new StringBuffer();
                nextContentToken();
                // Collects content until the end tag. End of input also stops the loop and is
                // rejected below.
                while (token != 3 && token != -1) {
                    switch (token) {
                        case -1:
                        case 3: {
                            continue;
                        }
                        case 0: {
                            // The recursive call consumes the child through its own end tag and
                            // loads the token that follows.
                            children.addElement(parseElement());
                            continue;
                        }
                        case 10: {
                            decodeEntities(txtBuffer, takeText());
                            nextContentToken();
                            continue;
                        }
                        case 9: {
                            // Whitespace runs are kept as text, so "<a> </a>" gives text " ".
                            decodeEntities(txtBuffer, takeText());
                            nextContentToken();
                            continue;
                        }
                        case 11: {
                            skipCData();
                            // The CDATA body is appended without entity decoding, so
                            // "<![CDATA[a&amp;b]]>" keeps "a&amp;b".
                            String tempIg = slice(0, -3);
                            txtBuffer.append(tempIg);
                            nextContentToken();
                            continue;
                        }
                        case 12: {
                            skipComment();
                            nextContentToken();
                            continue;
                        }
                        default: {
                            throw new IOException(
                                    "parseXML: invalid element content");
                        }
                    }
                }
                if (token != 3) {
                    throw new IOException(
                            "parseXML: not end-Token but Token-"
                                    + token);
                }
                // "</item >" becomes "item " after dropping "</" and ">", then "item" after trim.
                String tag = slice(2, -1).trim();
                if (!tag.equals(name)) {
                    throw new IOException("parseXML: Tag mismatch " + name
                            + " " + tag);
                }
                // Loads the next token for the enclosing parse before the element is built.
                nextContentToken();
                element = new XmlElement(name);
                // Attributes are copied in Hashtable enumeration order, not document order.
                Enumeration keys = attributes.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    element.setAttribute(key, (String) attributes.get(key));
                }
                // Text is stored only when there are no child elements. In "<a>x<b/>y</a>", a gets
                // child b and the text "xy" is not set.
                if (children.isEmpty()) {
                    element.setText(txtBuffer.toString());
                    break;
                }
                Enumeration e = children.elements();
                while (e.hasMoreElements()) {
                    element.addChild((XmlElement) e.nextElement());
                }
                break;
            }
            default: {
                throw new IOException("parseXML: default1 Token " + token);
            }
        }
        return element;
    }

    /**
     * Parses head of xml document.
     *
     * @throws IOException read or syntax error.
     */
    private void parseHead() throws IOException {
        // Only a leading '<?' is handled; otherwise nothing is consumed and only applyEncoding
        // runs.
        switch (token) {
            case 7: {
                nextTagToken();
                // A name, such as the target after '<?', must come next.
                if (token != 5) {
                    throw new IOException(
                            "parseHead: not ident-Token but Token-"
                                    + token);
                }
                nextTagToken();
                skipWhitespaceText();
                while (token == 5) {
                    String key = takeText();
                    nextTagToken();
                    if (token != 4) {
                        throw new IOException(
                                "parseHead: not equal-Token but Token-"
                                        + token);
                    }
                    nextTagToken();
                    if (token != 6) {
                        throw new IOException(
                                "parseHead: not attribute-Token but Token-"
                                        + token);
                    }
                    // The value keeps its quotes and is not entity-decoded. For encoding,
                    // "'UTF-8'" is cut to "UTF-8" below.
                    String value = takeText();
                    nextTagToken();
                    skipWhitespaceText();

                    if (key.equals("encoding")) {
                        encoding = value.substring(1, value.length() - 1);
                    }
                }
                switch (token) {
                    // The declaration must end with '?>'; the token after it is read in tag mode.
                    case 8: {
                        nextTagToken();
                        break;
                    }
                    default: {
                        throw new IOException(
                                "parseHead: default Token " + token);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        // Runs whether or not a declaration was found.
        applyEncoding();
    }

    /**
     * Decodes entity values to strings.
     *
     * @param out  string buffer.
     * @param text given text to decode.
     * @throws IOException entity not found.
     */
    private static void decodeEntities(StringBuffer out, String text) throws IOException {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&') {
                // Collects the reference name up to ';'.
                i++;
                StringBuffer name = new StringBuffer();
                while (i < text.length()) {
                    c = text.charAt(i);
                    if (c == ';') {
                        break;
                    }
                    name.append(c);
                    i++;
                }

                // If the text ends first, c holds the last char read: in "a&b", c is 'b' and the
                // entity is rejected. A trailing '&' leaves c as '&'.
                if (c != ';') {
                    throw new IOException("decodeXML: bad entity (not ;-terminated) in " + text);
                }

                String code = name.toString();
                // Rejects "&;" and one-letter names such as "&a;". "&#5;" passes, since "#5" has
                // two chars.
                if (code.length() < 2) {
                    throw new IOException("decodeXML: bad entity '&" + code + ";'in " + text);
                }
                if (code.charAt(0) == '#') {
                    int ch;
                    if (code.charAt(1) == 'x') {
                        // "&#x41;" gives 0x41, and "&#65;" gives 65. Values above 0xFFFF are cut
                        // to 16 bits by the char cast, and non-numeric digits throw
                        // NumberFormatException.
                        ch = Integer.parseInt(code.substring(2), 16);
                    } else {
                        ch = Integer.parseInt(code.substring(1));
                    }
                    out.append((char) ch);
                } else {
                    // Names are looked up in the five-entry table.
                    String resolved = entities.get(code);
                    if (resolved == null) {
                        throw new IOException("decodeXML: bad entity '&" + code + ";'in " + text);
                    }
                    out.append(resolved);
                }
            } else {
                out.append(c);
            }
        }
    }

    /**
     * Writes xml element.
     *
     * @param buffer xml string buffer.
     * @param elem   wraped xml element.
     */
    private static void writeElement(StringBuffer buffer, XmlElement elem) {
        // Writes "<" and the name; what closes the tag depends on children and text below.
        buffer.append("<").append(elem.name);

        if (elem.getAttributes().size() != 0) {
            // Attributes follow Hashtable enumeration order, each written as key='escaped value'.
            Enumeration<String> attrEnumeration = elem.getAttributes().keys();
            while (attrEnumeration.hasMoreElements()) {
                String attributeKey = attrEnumeration.nextElement();
                String attributeValue = elem.getAttribute(attributeKey);
                buffer.append(" ").append(attributeKey).append("='");
                escape(buffer, attributeValue);
                buffer.append("'");
            }
        }

        Vector<XmlElement> childNodes = elem.getChildren();
        // Children win over text: when an element has children, its text is not written, just as
        // parseElement drops text next to children.
        if (childNodes.size() != 0) {
            buffer.append(">");
            Enumeration<XmlElement> elementEnumeration = childNodes.elements();
            while (elementEnumeration.hasMoreElements()) {
                writeElement(buffer, elementEnumeration.nextElement());
            }
            buffer.append("</").append(elem.name).append(">");
        } else {
            if (elem.getText() != null && !"".equals(elem.getText())) {
                buffer.append(">");
                escape(buffer, elem.getText());
                buffer.append("</").append(elem.name).append(">");
            } else {
                // Null or empty text with no children gives a self-closing tag such as "<a/>".
                buffer.append("/>");
            }
        }
    }

    /**
     * Serializes xml root element and its child nodes to string document.
     *
     * @param elem xml root element.
     * @return xml string document.
     */
    public static String serialize(XmlElement elem) {
        // No XML declaration is written, and escape keeps the output to ASCII chars only.
        StringBuffer buffer = new StringBuffer();
        writeElement(buffer, elem);
        return buffer.toString();
    }

    /**
     * Escapes special characters for creating xml document.
     *
     * @param out string buffer for xml document.
     * @param txt xml text to escape.
     */
    private static void escape(StringBuffer out, String txt) {
        for (int i = 0; i < txt.length(); i++) {
            char ch = txt.charAt(i);
            switch (ch) {
                // Escaping both quote kinds keeps a value from ending its single-quoted attribute
                // early.
                case '"': {
                    out.append("&quot;");
                    break;
                }
                case '\'': {
                    out.append("&apos;");
                    break;
                }
                case '<': {
                    out.append("&lt;");
                    break;
                }
                case '>': {
                    out.append("&gt;");
                    break;
                }
                case '&': {
                    out.append("&amp;");
                    break;
                }
                default: {
                    // Non-ASCII chars are written as hex character references, such as "&#xe9;"
                    // for é. Surrogate pairs are written as two separate references.
                    if (ch >= '\0' && ch <= '\u007f') {
                        // ASCII chars, control chars included, are copied unchanged.
                        out.append(ch);
                    } else {
                        out.append("&#x");
                        out.append(Integer.toHexString((int) ch));
                        out.append(";");
                    }
                    break;
                }
            }
        }
    }
}
