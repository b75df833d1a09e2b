/*
 * Wraps a single string as a content value and serializes it as one UTF string. Two values are
 * equal when their strings are equal.
 */
package com.dorratra.rave.spec;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class PropertyValue implements IContentValue, Externalizable {

	private static final long serialVersionUID = 1;
	private String fValue;
	
	public PropertyValue() {		
	}
	
	public PropertyValue(String value) {
		fValue = value;
	}

	public void writeExternal(ObjectOutput oo) throws IOException {
		oo.writeUTF(fValue);
	}

	public void readExternal(ObjectInput oi) throws IOException {
		fValue = oi.readUTF();
	}

	public String getStringValue() {
		return fValue;
	}

	/**
	 * A null fValue throws NullPointerException here when compared with another PropertyValue.
	 */
	public boolean equals(Object other) {
		if (other instanceof PropertyValue) {
			PropertyValue otherValue = (PropertyValue)other;
			return fValue.equals(otherValue.fValue);
		}
		return false;
	}

}
