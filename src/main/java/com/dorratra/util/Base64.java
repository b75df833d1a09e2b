package com.dorratra.util;

/**
 * Base64 encoding and decoding, handed on to the JDK.
 */
public class Base64
{
	private Base64()
	{
	}

	public static String encodeBytes(byte[] source)
	{
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	/**
	 * Decodes the text; line breaks in it are skipped.
	 */
	public static byte[] decode(String encoded)
	{
		return java.util.Base64.getMimeDecoder().decode(encoded);
	}
}
