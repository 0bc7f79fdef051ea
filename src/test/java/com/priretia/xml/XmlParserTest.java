/*
 * Parses a small document, checks its name, attribute and decoded text, then serializes it and
 * checks that the output keeps single-quoted attributes and parses back to an equal tree.
 */
package com.priretia.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priretia.util.XmlElement;

import org.junit.Test;

public class XmlParserTest {

    @Test
    public void parsesAndSerializesBackToTheSameTree() {
        XmlElement root = XmlParser.parse("<loadRoute2 id='7'><name>A &amp; B</name><empty/></loadRoute2>");
        assertEquals("loadRoute2", root.name);
        assertEquals("7", root.getAttribute("id"));
        assertEquals("A & B", root.findChild("name").getText());

        String xml = XmlParser.serialize(root);
        assertTrue(xml, xml.startsWith("<loadRoute2 id='7'>") && xml.endsWith("</loadRoute2>"));
        // The comparison relies on XmlElement equality covering the whole tree, after the entity
        // was encoded again by serialize.
        assertEquals(root, XmlParser.parse(xml));
    }
}
