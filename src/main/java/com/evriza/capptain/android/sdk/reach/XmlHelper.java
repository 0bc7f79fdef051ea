/*
 * Static helpers that parse reach XML and read values from it. parseXml turns a string into its
 * root element using one shared, namespace-aware factory. The other helpers read attributes, where
 * an empty attribute counts as absent, and find elements in the reach namespace, optionally
 * requiring a given parent. The text helper gathers a node's text and numeric character
 * references, returning null when the result is empty.
 */
package com.evriza.capptain.android.sdk.reach;

import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

final class XmlHelper {

	private static final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
	static {
		// findElement matches by namespace URI and local name, which DOM only reports when parsing
		// is namespace-aware.
		documentBuilderFactory.setNamespaceAware(true);
		// External general and parameter entities are turned off when the parser supports these
		// features. If it does not, the exception is ignored and the factory keeps its defaults.
		try {
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException ignored) {
			// Parser does not support these features.
		}
	}

	static Element parseXml(String content) throws IOException,
			ParserConfigurationException, SAXException {
		// Creates a new builder from the shared factory on each call.
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		Document document = documentBuilder.parse(new InputSource(new StringReader(content)));
		return document.getDocumentElement();
	}

	static String getAttributeOrNull(Element element, String attributeName) {
		String attribute = element.getAttribute(attributeName);
		// getAttribute returns "" for a missing attribute, so a missing and an empty attribute
		// both give null.
		return attribute.length() == 0 ? null : attribute;
	}

	static boolean getBooleanAttribute(Element element, String attributeName, boolean defaultValue) {
		String attribute = element.getAttribute(attributeName);
		// Only "true", in any letter case, gives true, so "yes" gives false. An absent or empty
		// attribute gives defaultValue.
		return "".equals(attribute) ? defaultValue : Boolean.parseBoolean(attribute);
	}

	static Element findElement(Element element, String name, String parent) {
		// Searches all descendants in document order within the reach namespace, not just direct
		// children.
		NodeList elements = element.getElementsByTagNameNS("urn:evriza:ermin:reach:0", name);
		for (int i = 0; i < elements.getLength(); i++) {
			element = (Element) elements.item(i);
			// Without a parent name, the first match in document order is returned.
			if (parent == null) return element;
			final Node parentElement = element.getParentNode();
			// The parent must be in the same namespace and have the given local name. Otherwise
			// the search goes on to the next match.
			if ("urn:evriza:ermin:reach:0".equals(parentElement.getNamespaceURI())
					&& parentElement.getLocalName().equals(parent)) {
				return element;
			}
		}
		return null;
	}

	static String getElementText(Element element, String name, String parent) {
		element = findElement(element, name, parent);
		// Returns null both when the element is missing and when it has no text.
		return element == null ? null : getTextContent(element);
	}

	/**
	 * Concatenates the text and character references of the node's children, or returns null if
	 * there is none.
	 */
	static String getTextContent(Node rootNode) {
		StringBuilder sb = new StringBuilder();
		NodeList children = rootNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Text) {
				sb.append(node.getNodeValue());
			}
			else if (node instanceof EntityReference) {
				String name = node.getNodeName();
				// Only numeric references are decoded. For example, "#x41" parses hex 41 as 65,
				// and "#65" parses decimal 65 as the same char. Named or malformed references are
				// skipped.
				if (name != null && name.length() > 1 && name.charAt(0) == '#') {
					try {
						char ch;
						if (name.charAt(1) == 'x' || name.charAt(1) == 'X') {
							ch = (char) Integer.parseInt(name.substring(2), 16);
						}
						else {
							ch = (char) Integer.parseInt(name.substring(1), 10);
						}
						sb.append(ch);
					}
					catch (NumberFormatException ignored) {
					}
				}
			}
		}
		String output = sb.toString();
		// An empty result becomes null, so callers need to check only for null.
		return TextUtils.isEmpty(output) ? null : output;
	}

}
