/*
 * Records how one named metadata item changed between two string values. It serializes as three
 * UTF strings: name, previous value, later value.
 */
package com.dorratra.rave.spec;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SimpleContentMetadataItemChange implements
		IContentMetadataItemChange, Externalizable {

	private static final long serialVersionUID = 1;
	private String itemName;
	String previousValue;
	String laterValue;

	public SimpleContentMetadataItemChange() {
	}

	public SimpleContentMetadataItemChange(String itemName,
			String previousValue, String laterValue) {
		this.itemName = itemName;
		this.previousValue = previousValue;
		this.laterValue = laterValue;
	}

	/**
	 * Every field goes through writeUTF, so none of the three may be null when serializing.
	 */
	public void writeExternal(ObjectOutput oo) throws IOException {
		oo.writeUTF(itemName);
		oo.writeUTF(previousValue);
		oo.writeUTF(laterValue);
	}

	public void readExternal(ObjectInput oi) throws IOException {
		itemName = oi.readUTF();
		previousValue = oi.readUTF();
		laterValue = oi.readUTF();
	}

	public String getItemName() {
		return itemName;
	}

	public Object getPreviousItemValue() {
		return previousValue;
	}

	public Object getLaterItemValue() {
		return laterValue;
	}

}
