/*
 * Pairs an earlier and a later ClassContent with the detection time. It derives per-item metadata
 * changes by lining up the two summaries' metadata arrays by index. The derived changes are cached
 * and are not serialized.
 */
package com.dorratra.rave.spec.ds.classmonitor;

import com.dorratra.rave.spec.IContent;
import com.dorratra.rave.spec.IContentChange;
import com.dorratra.rave.spec.IContentMetadataItem;
import com.dorratra.rave.spec.IContentMetadataItemChange;
import com.dorratra.rave.spec.SimpleContentMetadataItemChange;
import com.dorratra.wilyassert.Assertion;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ClassContentChange implements IContentChange, Externalizable {

	private static final long serialVersionUID = 1;
	private ClassContent laterContent;
	private ClassContent previousContent;
	private long detectionTime;
	/**
	 * Transient, so after deserialization it is null and is rebuilt on the first call to
	 * getContentMetadataChange.
	 */
	private transient IContentMetadataItemChange[] metadataChange;

	public ClassContentChange() {
	}

	/**
	 * Package-private: ClassContent.getChange builds it with the later content first.
	 */
	ClassContentChange(ClassContent content, ClassContent priorContent, long detectionTime) {
		this.laterContent = content;
		this.previousContent = priorContent;
		this.detectionTime = detectionTime;
	}

	public boolean hasMetadata() {
		return true;
	}

	/**
	 * Both arrays must have the same length and matching names at each index. Item values are
	 * turned into strings with toString. For example, sizes 100 and 120 give a "Class Size" change
	 * from "100" to "120".
	 */
	public IContentMetadataItemChange[] getContentMetadataChange() {
		if (metadataChange == null) {
			IContentMetadataItem[] prevMetadata = previousContent
					.getMetadata();
			IContentMetadataItem[] laterMetadata = laterContent.getMetadata();
			Assertion
					.wilyAssert(prevMetadata.length == laterMetadata.length);
			metadataChange = new SimpleContentMetadataItemChange[prevMetadata.length];
			for (int i = 0; i < prevMetadata.length; i++) {
				Assertion.wilyAssert(prevMetadata[i].getItemName().equals(
						laterMetadata[i].getItemName()));
				metadataChange[i] = new SimpleContentMetadataItemChange(prevMetadata[i]
						.getItemName(), prevMetadata[i].getItemValue()
						.toString(), laterMetadata[i].getItemValue().toString());
			}
		}
		return metadataChange;
	}

	public IContent getPreviousContent() {
		return previousContent;
	}

	public IContent getLaterContent() {
		return laterContent;
	}

	public long getChangeDetectionTime() {
		return detectionTime;
	}

	/**
	 * Writes the detection time, then the later and previous contents; readExternal mirrors this
	 * order.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeLong(detectionTime);
		out.writeObject(laterContent);
		out.writeObject(previousContent);
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		detectionTime = in.readLong();
		laterContent = (ClassContent)in.readObject();
		previousContent = (ClassContent)in.readObject();
	}

}
