/*
 * Describes how one file changed between an earlier and a later FileContent, together with the
 * time the change was detected. The constructor accepts only two contents with the same resource
 * name. getContentMetadataChange compares them lazily as a size item and, when either side has a
 * digest, a digest item in hex. Only the two contents and the time are serialized, and the
 * comparison is rebuilt after reading.
 */
package com.dorratra.rave.spec.ds.filemonitor;

import com.dorratra.rave.spec.IContent;
import com.dorratra.rave.spec.IContentChange;
import com.dorratra.rave.spec.IContentMetadataItemChange;
import com.dorratra.rave.spec.InvalidContent;
import com.dorratra.rave.spec.SimpleContentMetadataItemChange;
import com.dorratra.rave.utils.FastMD5Encoder;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * The changes in the content of a file compared to a previous status.
 * 
 * 
 */
public class FileContentChange implements IContentChange, Externalizable {

	private static final long serialVersionUID = 1L;

	private FileContent previousContent;
	
	private FileContent laterContent;
	
	/**
	 * Cache filled by getContentMetadataChange; transient, so it is recomputed after
	 * deserialization.
	 */
	private transient IContentMetadataItemChange[] metadataChange;
	
	private long changeDetectionTime;

		
	/**
	 * Required by Externalizable; fields are filled by readExternal.
	 */
	public FileContentChange() {
    }
	
	public FileContentChange(long changeDetectionTime, FileContent previousContent, FileContent laterContent) throws InvalidContent {
	    super();
		// Names are compared with equals, so a null name on the previous side throws a
		// NullPointerException instead of InvalidContent.
		if (!previousContent.getContentSummary().getResourceName().equals(laterContent.getContentSummary().getResourceName())) {
			throw new InvalidContent("Not same resources! Prior: " + previousContent.getContentSummary().getResourceName() + "; Later: " + laterContent.getContentSummary().getResourceName());
		}
		this.previousContent = previousContent;
		this.laterContent = laterContent;
		this.changeDetectionTime = changeDetectionTime;
	}
	
	/**
	 * Previous, later, then time: readExternal depends on this order.
	 */
	public void writeExternal(ObjectOutput oo) throws IOException {
		oo.writeObject(previousContent);
		oo.writeObject(this.laterContent);
		oo.writeLong(this.changeDetectionTime);
	}

	public void readExternal(ObjectInput oi) throws ClassNotFoundException, IOException {
		previousContent = (FileContent) oi.readObject();
		this.laterContent = (FileContent) oi.readObject();
		this.changeDetectionTime = oi.readLong();
	}

	
	/**
	 * Returns true -- the metadata is the change of file size and digest.
	 */
	public boolean hasMetadata() {
		return true;
	}

    /**
	 * The method returns the changes of file size and different hash.
	 */
	public IContentMetadataItemChange[] getContentMetadataChange() {
		if (metadataChange == null) {
			// With no digest on either side only the size item is built; if at least one side has
			// a digest a second item is added, for example one digested file gives 2 items.
			int numItems = ((!this.previousContent.hasDigest() && !this.laterContent.hasDigest()) ? 1 : 2);
			this.metadataChange = new IContentMetadataItemChange[numItems];
			// The size item is always at index 0 and holds both sizes as decimal text, for example
			// 100 and 120 give "100" and "120".
			this.metadataChange[0] = new SimpleContentMetadataItemChange(
					FileContentSummary.CURRENT_SIZE, Long.toString(this.previousContent.getSize()), Long.toString(this.laterContent
							.getSize()));
			if (numItems == 2) {
				String previous = "";
				String later = "";
				// A side with no digest reports an empty string, so the item still shows which
				// side has one.
				if (this.previousContent.hasDigest()) {
					previous = FastMD5Encoder.bytesToHex(this.previousContent.getDigest());
				}
				if (this.laterContent.hasDigest()) {
					later = FastMD5Encoder.bytesToHex(this.laterContent.getDigest());
				}
				this.metadataChange[1] = new SimpleContentMetadataItemChange(FileContentSummary.DIGEST_STRING,previous, later);
			}
		}
		return metadataChange;
	}

	/**
	 * The source content for this change.
	 */
	public IContent getPreviousContent() {
			return previousContent;
	}

	/**
	 * The later content associated with this change.
	 */
	public IContent getLaterContent() {
		return laterContent;
	}


	public long getChangeDetectionTime() {
		return changeDetectionTime;
	}
}
