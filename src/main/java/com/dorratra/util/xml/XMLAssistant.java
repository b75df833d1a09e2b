/*
 * Writes doubles and booleans as DOM elements holding only text, using String.valueOf of the
 * value, and reads them back: the parse methods check the tag name, join the text and CDATA
 * children, trim them and parse, turning a wrong name or bad text into BadlyFormedXMLException.
 */
package com.dorratra.util.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes simple values as DOM elements of the form &lt;name&gt;value&lt;/name&gt;.
 */
public class XMLAssistant {

	private XMLAssistant() {
	}

	public static double parseDOMElementAsDouble(Element element, String expectedName) throws BadlyFormedXMLException {
		String text = getCheckedText(element, expectedName);
		try {
			// Double.parseDouble also accepts forms such as "NaN", "Infinity" and "1e3"; an empty
			// text throws and is reported below.
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			throw new BadlyFormedXMLException("Element " + expectedName + " does not hold a number: " + text);
		}
	}

	public static boolean parseDOMElementAsBoolean(Element element, String expectedName) throws BadlyFormedXMLException {
		String text = getCheckedText(element, expectedName);
		// Matching is exact after trimming, so "TRUE" or "1" is rejected.
		if ("true".equals(text)) {
			return true;
		}
		if ("false".equals(text)) {
			return false;
		}
		throw new BadlyFormedXMLException("Element " + expectedName + " does not hold a boolean: " + text);
	}

	public static Element createDOMElementForDouble(Document doc, String name, double value) {
		// String.valueOf gives forms such as "1.5" or "NaN" that parseDOMElementAsDouble reads
		// back.
		return createDOMElementForText(doc, name, String.valueOf(value));
	}

	public static Element createDOMElementForBoolean(Document doc, String name, boolean value) {
		return createDOMElementForText(doc, name, String.valueOf(value));
	}

	private static Element createDOMElementForText(Document doc, String name, String text) {
		Element element = doc.createElement(name);
		element.appendChild(doc.createTextNode(text));
		return element;
	}

	private static String getCheckedText(Element element, String expectedName) throws BadlyFormedXMLException {
		// A null element is reported as "none" in the message instead of causing a
		// NullPointerException.
		if (element == null || !expectedName.equals(element.getTagName())) {
			throw new BadlyFormedXMLException("Expected element " + expectedName + " but found "
					+ (element == null ? "none" : element.getTagName()));
		}
		// The text children are joined by hand, since older DOM parsers lack getTextContent.
		StringBuffer text = new StringBuffer();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			// Only direct text and CDATA children count, so text inside nested elements is
			// skipped: <a>1<b>2</b></a> yields "1".
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(child.getNodeValue());
			}
		}
		// Trimming lets indented XML such as a value surrounded by newlines and spaces still
		// parse.
		return text.toString().trim();
	}
}
