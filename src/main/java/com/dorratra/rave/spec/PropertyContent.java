/*
 * Represents a single named property from a data source instance whose value is a plain string
 * wrapped in a PropertyValue. It acts as its own content summary. Comparing it with an earlier
 * PropertyContent through getChange yields a PropertyContentChange. Its serialized form carries a
 * version number between the name and the value, and reading checks that number.
 */
package com.dorratra.rave.spec;

import com.dorratra.rave.utils.HashCodeUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;

public class PropertyContent implements IContent, IContentSummary, Externalizable {

	private static final long serialVersionUID = 1;
	
	/**
	 * Identity of the content together with fDataSourceInstance; hashCode is built from just these
	 * two.
	 */
	private String fPropertyName;
	private IContentValue fPropertyValue;
	private IDataSourceInstance fDataSourceInstance;
	
	public PropertyContent() {
	}
	
	/**
	 * The raw string is wrapped at once, so getResourceValue hands callers an IContentValue and
	 * not a String.
	 */
	public PropertyContent(IDataSourceInstance dsInstance, String propertyName, String propertyValue) {
		fDataSourceInstance = dsInstance;
		fPropertyName = propertyName;
		fPropertyValue = new PropertyValue(propertyValue);
	}

	/**
	 * Order on the stream is name, version long, value, data source instance. readExternal depends
	 * on this exact order.
	 */
	public void writeExternal(ObjectOutput oo) throws IOException {
		oo.writeUTF(fPropertyName);
		oo.writeLong(serialVersionUID);
		oo.writeObject(fPropertyValue);
		oo.writeObject(fDataSourceInstance);
	}

	/**
	 * The long read here must equal serialVersionUID (1). A stream that carries, say, 2 fails with
	 * ClassNotFoundException before the value or data source instance is read.
	 */
	public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException {
		fPropertyName = oi.readUTF();
		long oiLong = oi.readLong();
		Object object = new Long(oiLong);
		if (object instanceof Long) {
			long serialUID = ((Long)object).longValue();
			if (serialUID == serialVersionUID) {
				fPropertyValue = (IContentValue)oi.readObject();
			} else {
				throw new ClassNotFoundException("Unknown serialVersionUID for PropertyContent: " + serialUID);
			}
		} else if (object instanceof IContentValue) {
			fPropertyValue = (IContentValue)object;
		}
		fDataSourceInstance = (IDataSourceInstance)oi.readObject();
	}

	/**
	 * -1 is returned in place of a real change time.
	 */
	public long getChangeTimestamp() {
		return -1;
	}

	public String getResourceName() {
		return fPropertyName;
	}

	public String getResourceOwner() {
		return null;
	}

	public IContentValue getResourceValue() {
		return fPropertyValue;
	}

	public IDataSourceInstance getDataSourceInstance() {
		return fDataSourceInstance;
	}

	/**
	 * Only another PropertyContent can be compared. The prior content is passed first and this one
	 * second, so the change records the older content as previous.
	 */
	public IContentChange getChange(long changeDetectionTime,
			IContent priorContent) throws InvalidContent {
		if (!(priorContent instanceof PropertyContent)) {
			throw new InvalidContent("Not same type content! This: " + PropertyContent.class.getName() + "; prior content: " + priorContent.getClass().getName());
		}
		PropertyContent priorProperty = (PropertyContent)priorContent;
		return new PropertyContentChange(changeDetectionTime, priorProperty, this);
	}

	public IContentSummary getContentSummary() {
		return this;
	}

	/**
	 * Equal only when data source instance, name and value all match. Two readings of the same
	 * property with different values are therefore unequal.
	 */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other instanceof PropertyContent) {
			PropertyContent otherPropertyContent = (PropertyContent)other;
			if (fDataSourceInstance.equals(otherPropertyContent.fDataSourceInstance) &&
					fPropertyName.equals(otherPropertyContent.fPropertyName) &&
					fPropertyValue.equals(otherPropertyContent.fPropertyValue)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Leaves out the value, so contents that differ only in value share a hash code. That stays
	 * consistent with equals, which also requires matching instance and name.
	 */
	public int hashCode() {
		int code = HashCodeUtils.accumulateHashCode(fDataSourceInstance.hashCode(), fPropertyName);
		return code;
	}

	/**
	 * Callers must check this before getMetadata, which throws UnsupportedOperationException for
	 * this type.
	 */
	public boolean hasMetadata() {
		return false;
	}

	public IContentMetadataItem[] getMetadata() {
		throw new UnsupportedOperationException();
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
	}

}
