/*
 * Wraps the ESAPI encoder to escape strings for a URL or an HTML attribute value.
 */
package com.dorratra.util.xss;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.EncodingException;

public class XSSUtil {

	public static String esEncode(String src) {
		try {
			src = ESAPI.encoder().encodeForURL(src);
		} catch (EncodingException e) {
			System.out.println(new StringBuffer("Encoding Exception: ").append(e));
			e.printStackTrace();
		}
		// If URL encoding fails, the input is returned unencoded.
		return src;
	}

	public static String htmlAtrributeEncode(String src) {
		return ESAPI.encoder().encodeForHTMLAttribute(src);
	}
}
