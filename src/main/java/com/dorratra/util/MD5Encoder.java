/*
 * Hashes byte arrays or strings with one MD5 MessageDigest held per instance, and renders string
 * digests as lowercase hex; main hashes its first argument.
 */
package com.dorratra.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This class encodes messages with MD5.
 */
public class MD5Encoder
{
	private final MessageDigest fMessageDigest;

	public MD5Encoder() throws NoSuchAlgorithmException
	{
		fMessageDigest = MessageDigest.getInstance("MD5");
	}

	public byte[] encode(byte[] data)
	{
		// Reset drops any earlier input, so the digest covers only data.
		fMessageDigest.reset();
		fMessageDigest.update(data);
		return fMessageDigest.digest();
	}

	public String encode(String password)
	{
		byte[] digest;
		// Boolean.getBoolean is true only when this system property reads "true", ignoring case;
		// then the ISO8859-1 bytes are hashed, otherwise those of the platform default charset.
		boolean ibmNonAscii = Boolean.getBoolean("platform.notASCII");

		if (ibmNonAscii)
		{
			try
			{
				digest = encode(password.getBytes("ISO8859-1"));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				return null;
			}
		}
		else
		{
			digest = encode(password.getBytes());
		}

		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < digest.length; i++)
		{
			// Setting bit 8 keeps two hex digits per byte: 0x0A gives "10a", trimmed to "0a".
			hexString.append(Integer.toHexString(0x100 | (0xFF & digest[i])).substring(1));
		}
		return hexString.toString();
	}

	public static void main(String[] args)
	{
		if (args.length >= 1)
		{
			try
			{
				System.out.print(args[0] + ":");
				String password = new MD5Encoder().encode(args[0]);
				System.out.println(password);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
			System.out.println("Usage: MD5Encoder <password>");

	}

}
