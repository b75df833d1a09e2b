/*
 * Holds a file's content as raw bytes, built directly or from a String encoded as UTF-8.
 * Serialization writes a length prefix and then the bytes, and readExternal reads them back in
 * chunks of at most 8192 bytes. The string accessors decode the bytes as UTF-8: getStringValue
 * returns all of it, toShortString the first 100 characters, and toString does the same with
 * newlines turned into spaces.
 */
package com.dorratra.rave.spec.ds.filemonitor;

import com.dorratra.rave.spec.IContentValue;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;

/**
 * The content value for File monitor -- it simply contains the file content as bytes.
 * 
 * 
 */
public class FileContentValue implements IContentValue, Externalizable {

	public static final String DEFAULT_ENCODING = "UTF8";

	private static final long serialVersionUID = 1L;

	private byte[] completeContent;

	public FileContentValue() {
		super();
	}

	/**
	 * Null is rejected; the array is stored by reference, so later changes by the caller show
	 * through getItemContentData.
	 */
	public FileContentValue(byte[] content) {
		super();
		if (content == null) {
			throw new IllegalArgumentException("Content must not be null!");
		}
		completeContent = content;
	}

	public FileContentValue(String content) {
		// getBytes runs before the delegated constructor, so a null String fails there with a
		// NullPointerException.
		this(getBytes(content));
	}

	public void writeExternal(ObjectOutput oo) throws IOException {
		// Fails with a NullPointerException if the content was never set, as after the no-arg
		// constructor without readExternal.
		oo.writeInt(completeContent.length);
		oo.write(this.completeContent);
	}

	public void readExternal(ObjectInput oi) throws IOException {
		int length = oi.readInt();
		if (length < 0) {
			throw new StreamCorruptedException("Invalid content length: " + length);
		}
		// Memory grows only as bytes arrive, not from the stored length; a length of 0 skips the
		// loop and yields an empty array.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] chunk = new byte[Math.min(length, 8192)];
		int remaining = length;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			oi.readFully(chunk, 0, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		completeContent = out.toByteArray();
	}

	
	private static final byte[] getBytes(String content) {
		try {
			return content.getBytes(DEFAULT_ENCODING);
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException("Unexpected encoding exception!"
					+ ex.getMessage());
		}
	}

	public byte[] getItemContentData() {
		return this.completeContent;
	}
	
	/**
	 * @return Returns a string representation of the resource value, at most 100 characters long.
	 */
	public String toShortString() {
			String string= "";
			// Empty content skips decoding and yields the empty string.
			if (this.completeContent.length!=0) {
			try {
				string = new String(this.completeContent, DEFAULT_ENCODING);
			} catch (UnsupportedEncodingException ex) {
				throw new RuntimeException(
						"This should never happen..." + ex.getMessage());
			}
			}
			// Truncates to 100 UTF-16 characters, for example a 250-character text keeps its first
			// 100.
			return string.substring(0, Math.min(100, string.length()));
	}

	public String toString () {
		// Only newline characters are replaced; carriage returns stay in the result.
		return toShortString().replace('\n', ' ');
	}
	
	/**
	 * Bytes that are not valid UTF-8 are decoded to replacement characters instead of failing.
	 */
	public String getStringValue() {
		try {
			return new String(this.completeContent, DEFAULT_ENCODING);
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(
					"This should never happen..." + ex.getMessage());
		}
	}
}
