/*
 * Encodes strings through the ESAPI encoder, either for use in a URL or for an HTML attribute
 * value.
 */
package com.dorratra.util.xss;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.EncodingException;

public class XSSUtil {

	public static String esEncode(String value) {
		try {
			value = ESAPI.encoder().encodeForURL(value);
		} catch (EncodingException e) {
			// If URL encoding throws, the error is printed and the caller gets the input string
			// unchanged.
			System.out.println("Encoding Exception: " + e);
			e.printStackTrace();
		}
		return value;
	}

	public static String htmlAtrributeEncode(String value) {
		return ESAPI.encoder().encodeForHTMLAttribute(value);

	}

}
