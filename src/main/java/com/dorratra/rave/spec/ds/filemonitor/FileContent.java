/*
 * Pairs a FileContentSummary, which holds the file name, owner, data source, modification time,
 * size and optional digest, with an optional content value. Nearly every accessor delegates to the
 * summary. equals and hashCode look only at the summary, so the content value never affects
 * identity. getChange builds a FileContentChange from a prior FileContent to this one.
 * Serialization writes the value first and then the summary.
 */
package com.dorratra.rave.spec.ds.filemonitor;

import com.dorratra.rave.spec.IContent;
import com.dorratra.rave.spec.IContentChange;
import com.dorratra.rave.spec.IContentMetadataItem;
import com.dorratra.rave.spec.IContentSummary;
import com.dorratra.rave.spec.IContentValue;
import com.dorratra.rave.spec.IDataSourceInstance;
import com.dorratra.rave.spec.InvalidContent;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * File-monitoring content: the summary of a file and, optionally, its content value.
 */
public class FileContent implements IContent, Externalizable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null when one of the constructors without a content value is used, and writeExternal
	 * then writes a null reference.
	 */
	private IContentValue fileContentValue;

	private FileContentSummary contentSummary;

	/**
	 * Required by Externalizable; both fields are set by readExternal.
	 */
	public FileContent() {
	}

	/**
	 * Creates the content with a content value and no digest.
	 * 
	 * @param dsInstance
	 * @param fileName
	 * @param fileOwner
	 * @param fileContentValue
	 * @param lastModifiedTimestamp
	 * @param size
	 */
	public FileContent(IDataSourceInstance dsInstance, String fileName, String fileOwner, FileContentValue fileContentValue,
	        long lastModifiedTimestamp, long size) {
		// Without a digest argument the summary's hasDigest is false, so metadata lists only the
		// size.
		this.contentSummary = new FileContentSummary(dsInstance, fileName, fileOwner, lastModifiedTimestamp, size);
		this.fileContentValue = fileContentValue;
	}

	public FileContent(IDataSourceInstance dsInstance, String fileName, String fileOwner, long lastModifiedTimestamp, long size) {
		this.contentSummary = new FileContentSummary(dsInstance, fileName, fileOwner, lastModifiedTimestamp, size);
	}

	/**
	 * The digest array is stored by reference inside the summary, so later changes to the caller's
	 * array show through getDigest and equals.
	 */
	public FileContent(IDataSourceInstance dsInstance, String fileName, String fileOwner, FileContentValue fileContentValue,
	        long lastModifiedTimestamp, long size, byte[] digest) {
		this.contentSummary = new FileContentSummary(dsInstance, fileName, fileOwner, lastModifiedTimestamp, size, digest);
		this.fileContentValue = fileContentValue;
	}
	
	public FileContent(IDataSourceInstance dsInstance, String fileName, String fileOwner, long lastModifiedTimestamp, long size, byte[] digest) {
		this.contentSummary = new FileContentSummary(dsInstance, fileName, fileOwner, lastModifiedTimestamp, size, digest);
	}

	/**
	 * Value then summary; readExternal reads them in the same order and casts the second object to
	 * FileContentSummary.
	 */
	public void writeExternal(ObjectOutput oo) throws IOException {
		oo.writeObject(this.fileContentValue);
		oo.writeObject(this.contentSummary);
	}

	public void readExternal(ObjectInput oi) throws ClassNotFoundException, IOException {
		this.fileContentValue = (IContentValue) oi.readObject();
		this.contentSummary = (FileContentSummary) oi.readObject();
	}

	public String getResourceName() {
		return this.contentSummary.getResourceName();
	}

	public boolean hasDigest() {
        return this.contentSummary.hasDigest();
    }
	
	public byte[] getDigest() {
        return this.contentSummary.getDigest();
    }
	
	/**
	 * Returns the actual content of a file.
	 */
	public IContentValue getResourceValue() {
		return this.fileContentValue;
	}

	public boolean contentsAvailable() {
		if (this.fileContentValue == null) {
			return true;
		}
		return false;
	}

	/**
	 * Return the DataSource instance's representation.
	 */
	public IDataSourceInstance getDataSourceInstance() {
		return contentSummary.getDataSourceInstance();
	}
	

	public IContentSummary getContentSummary() {
		return (contentSummary);
	}
	
	/**
	 * The prior content becomes the previous side and this object the later side; a prior of
	 * another type is rejected, while a null prior fails with a NullPointerException while the
	 * message is built.
	 */
	public IContentChange getChange(long changeDetectionTime, IContent priorContent) throws InvalidContent {
		if (!(priorContent instanceof FileContent)) {
			throw new InvalidContent("Not same type content! This: " + FileContent.class.getName()
					+ "; prior content: " + priorContent.getClass().getName());
		}
		FileContent priorFile = (FileContent) priorContent;

		// The FileContentChange constructor also throws InvalidContent if the two resource names
		// differ.
		return new FileContentChange(changeDetectionTime, priorFile, this);
	}

	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other instanceof FileContent) {
			FileContent otherFileContent = (FileContent) other;
			// Only the summaries are compared, so two contents with equal summaries but different
			// bytes are equal, matching hashCode.
			if (contentSummary.equals(otherFileContent.contentSummary)) {
				return true;
			}
		}
		return false;
	}

	public int hashCode() {
		return this.contentSummary.hashCode();
	}

	/**
	 * Return the metadata of the summary: file size and, if present, digest.
	 */
	public IContentMetadataItem[] getMetadata() {
		return this.contentSummary.getMetadata();
	}

	/**
	 * Delegates to the summary, which always has metadata.
	 */
	public boolean hasMetadata() {
		return this.contentSummary.hasMetadata();
	}

	public String getResourceOwner() {

		return this.contentSummary.getResourceOwner();
	}

	public long getLastModifiedTimestamp() {
		return this.contentSummary.getLastModifiedTimestamp();
	}

	public long getSize() {
		return this.contentSummary.getSize();
	}
}
