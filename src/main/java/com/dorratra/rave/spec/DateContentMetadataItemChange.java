/*
 * Records how one named metadata item changed between two Date values, and carries that change
 * through Java serialization. The name goes out as a UTF string and both dates as objects.
 */
package com.dorratra.rave.spec;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

public class DateContentMetadataItemChange implements
	IContentMetadataItemChange, Externalizable {

	private static final long serialVersionUID = 1;
	private String itemName;
	Date previousValue;
	Date laterValue;

	public DateContentMetadataItemChange() {
	}

	public DateContentMetadataItemChange(String itemName, Date previousValue,
			Date laterValue) {
		this.itemName = itemName;
		this.previousValue = previousValue;
		this.laterValue = laterValue;
	}

	public void writeExternal(ObjectOutput oo) throws IOException {
		oo.writeUTF(itemName);
		oo.writeObject(previousValue);
		oo.writeObject(laterValue);
	}

	/**
	 * Reads fields in the same order writeExternal wrote them: name, previous date, later date.
	 * Changing either method alone makes old streams unreadable or puts values in the wrong
	 * fields.
	 */
	public void readExternal(ObjectInput oi) throws ClassNotFoundException,
			IOException {
		itemName = oi.readUTF();
		previousValue = (Date) oi.readObject();
		laterValue = (Date) oi.readObject();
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
