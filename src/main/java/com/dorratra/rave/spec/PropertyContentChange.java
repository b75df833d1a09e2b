/*
 * Pairs an earlier and a later PropertyContent for the same property name with the time the change
 * was detected. Neither content carries metadata, so the change reports none.
 */
package com.dorratra.rave.spec;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class PropertyContentChange implements IContentChange, Externalizable {

	private static final long serialVersionUID = 1;
	private PropertyContent previousContent;
	private PropertyContent laterContent;
	private long changeDetectionTime;
	
	public PropertyContentChange() {
	}
	
	/**
	 * Names are compared with equals, so the previous content must have a non-null name. A rename
	 * is rejected with InvalidContent rather than recorded as a change.
	 */
	public PropertyContentChange(long changeDetectionTime, PropertyContent previousContent, PropertyContent laterContent)
		throws InvalidContent {
		if (!previousContent.getResourceName().equals(laterContent.getResourceName())) {
			throw new InvalidContent("Not same resource! Prior: " + previousContent.getResourceName() + "; later: " + laterContent.getResourceName());
		}
		this.changeDetectionTime = changeDetectionTime;
		this.previousContent = previousContent;
		this.laterContent = laterContent;
	}

	/**
	 * Writes previous, later, then the detection time; readExternal reads back in that same order.
	 */
	public void writeExternal(ObjectOutput oo) throws IOException {
		oo.writeObject(previousContent);
		oo.writeObject(laterContent);
		oo.writeLong(changeDetectionTime);
	}

	public void readExternal(ObjectInput oi) throws ClassNotFoundException, IOException {
		previousContent = (PropertyContent)oi.readObject();
		laterContent = (PropertyContent)oi.readObject();
		changeDetectionTime = oi.readLong();
	}
	
	/**
	 * Because this is false, getContentMetadataChange returns null rather than an empty array, and
	 * callers must not iterate it without checking.
	 */
	public boolean hasMetadata() {
		return false;
	}

	public IContentMetadataItemChange[] getContentMetadataChange() {
		return null;
	}

	public IContent getPreviousContent() {
		return previousContent;
	}

	public IContent getLaterContent() {
		return laterContent;
	}

	public long getChangeDetectionTime() {
		return changeDetectionTime;
	}

}
