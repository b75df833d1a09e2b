package com.dorratra.util.xml;

/**
 * Thrown when an XML element does not have the expected name or content.
 */
public class BadlyFormedXMLException extends Exception {
	private static final long serialVersionUID = 1L;

	public BadlyFormedXMLException(String message) {
		super(message);
	}
}
