/*
 * Holds a class's raw bytes as a content value that has no string form. It serializes as a length
 * prefix followed by the bytes.
 */
package com.dorratra.rave.spec.ds.classmonitor;

import com.dorratra.rave.spec.IContentValue;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ClassContentValue implements IContentValue, Externalizable {

	private static final long serialVersionUID = 1;
	private byte[] content;
	
	public ClassContentValue() {
	}

	public ClassContentValue(byte[] content) {
		this.content = content;
	}

	public String getStringValue() {
		return null;
	}

	public byte[] getByteValue() {
		return content;
	}

	/**
	 * The int length must come first, because readExternal allocates the array from it before
	 * reading.
	 */
	public void writeExternal(ObjectOutput oo) throws IOException {
		oo.writeInt(content.length);
		oo.write(content);
	}

	/**
	 * readFully blocks until all length bytes arrive, or throws EOFException if the stream ends
	 * first.
	 */
	public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException {
		int length = oi.readInt();
		content = new byte[length];
		oi.readFully(content);
	}

}
