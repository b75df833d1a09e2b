/*
 * Holds one name/value pair of string metadata describing content. It serializes as two UTF
 * strings and compares by both parts.
 */
package com.dorratra.rave.spec;

import com.dorratra.rave.utils.HashCodeUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SimpleContentMetadataItem implements IContentMetadataItem, Externalizable {

	private static final long serialVersionUID = 1;
	private String name;
	private String value;

	public SimpleContentMetadataItem() {
	}

	public SimpleContentMetadataItem(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Name is written before value; readExternal must read them in the same order.
	 */
	public void writeExternal(ObjectOutput oo) throws IOException {
		oo.writeUTF(name);
		oo.writeUTF(value);
	}

	public void readExternal(ObjectInput oi) throws IOException {
		name = oi.readUTF();
		value = oi.readUTF();
	}

	public String getItemName() {
		return name;
	}

	public Object getItemValue() {
		return value;
	}
	
	/**
	 * Both name and value must match; a null name or value in this object throws
	 * NullPointerException on comparison.
	 */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other instanceof SimpleContentMetadataItem) {
			SimpleContentMetadataItem otherSimpleMetadataContent = (SimpleContentMetadataItem)other;
			if (name.equals(otherSimpleMetadataContent.name) &&
					value.equals(otherSimpleMetadataContent.value)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Starts from the name's hash and folds in the value, matching the two fields equals compares.
	 */
	public int hashCode() {
		return HashCodeUtils.accumulateHashCode(name.hashCode(), value);
	}

}
