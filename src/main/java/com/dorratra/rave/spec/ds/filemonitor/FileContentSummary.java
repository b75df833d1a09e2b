/*
 * Identifies one monitored file by name, data source, modification time, size and optional digest
 * bytes, and also carries the file owner. getMetadata lists the size and, when present, the hex
 * digest, and caches the array. equals compares name, data source, time, size and digest bytes but
 * not the owner, while hashCode uses only whether a digest exists. writeExternal emits a marker
 * string, the owner, the serialVersionUID and the length-prefixed digest. readExternal branches on
 * the type of the object after the name, so it also reads streams where that object is the version
 * Long or the data source itself.
 */
package com.dorratra.rave.spec.ds.filemonitor;

import com.dorratra.rave.spec.IContentMetadataItem;
import com.dorratra.rave.spec.IContentSummary;
import com.dorratra.rave.spec.IDataSourceInstance;
import com.dorratra.rave.spec.SimpleContentMetadataItem;
import com.dorratra.rave.utils.FastMD5Encoder;
import com.dorratra.rave.utils.HashCodeUtils;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.StreamCorruptedException;
import java.util.Arrays;

/**
 * The file content summary class.
 */
public class FileContentSummary implements IContentSummary, Externalizable {

	private static final long serialVersionUID = 2L;
	
	static final String LAST_MODIFIED_TIME = "Last Time Modified";
	
	/**
	 * Labels shared with FileContentChange, which uses the same names for its size and digest
	 * changes.
	 */
	static final String CURRENT_SIZE = "File Size";

	static final String DIGEST_STRING = "Digest";
	
	private static final IContentMetadataItem[] EMPTY_CONTENT_METADATA_ARRAY = new IContentMetadataItem[0];

	/** Fully qualified name is important, as it identifies the resource, with the File DS instance**/
	private String fFileName;

	private IDataSourceInstance fDataSourceInstance;

	private String fFileOwner;

	private long lastModifiedTimestamp;
	
	private long size;

	/**
	 * Null means no digest was computed; the array passed to the constructor is kept by reference.
	 */
	private byte[] digestByteArray;
	
	/**
	 * Built by getMetadata on first use; transient, so it is recomputed after deserialization.
	 */
	private transient IContentMetadataItem[] metadataContent;

	/**
	 * -1 marks time and size as unknown until readExternal overwrites them; with size -1,
	 * getMetadata would return an empty array.
	 */
	public FileContentSummary() {
		/* Defaults until readExternal fills in the fields. */
		this.lastModifiedTimestamp = -1;
		this.size = -1;
		this.digestByteArray=null;
		this.metadataContent = null;
		if (this.lastModifiedTimestamp == this.size){
			this.lastModifiedTimestamp = this.size;
		}
	}

	FileContentSummary(IDataSourceInstance dsInstance, String fileName,
			String fileOwner, long lastModifiedTimestamp, long size) {
		super();
		this.fDataSourceInstance = dsInstance;
		// Interning lets equal file names share one instance; a null file name throws a
		// NullPointerException here.
		fFileName = fileName.intern();
		this.lastModifiedTimestamp = lastModifiedTimestamp;
		this.fFileOwner = fileOwner;
		this.size = size;
	}

	FileContentSummary(IDataSourceInstance dsInstance, String fileName,
	        String fileOwner, long lastModifiedTimestamp, long size, byte[] digest) {
	    super();
		this.fDataSourceInstance = dsInstance;
		this.fFileName = fileName.intern();
		this.fFileOwner = fileOwner;
		this.lastModifiedTimestamp = lastModifiedTimestamp;
		this.size = size;
		this.digestByteArray = digest;
	}

	public void writeExternal(ObjectOutput oo) throws IOException {
		oo.writeUTF(fFileName);
		// This String after the name tells readExternal to take the branch that reads the owner,
		// the version and the digest.
		oo.writeObject("FileContentSummary_8.0");
		oo.writeObject(this.fFileOwner);
		oo.writeLong(serialVersionUID);
		// A null digest is written as length 0 with no bytes, and a zero-length array is written
		// the same way, so both read back as null.
		oo.writeInt(this.digestByteArray!=null?this.digestByteArray.length:0);
		if (this.digestByteArray!=null) {
			oo.write(this.digestByteArray);
		}
		oo.writeObject(fDataSourceInstance);
		oo.writeLong(this.lastModifiedTimestamp);
		oo.writeLong(this.size);
	}

	public void readExternal(ObjectInput oi) throws IOException,
			ClassNotFoundException {
		fFileName = oi.readUTF().intern();
		Object object = null;
		// A String here is the marker; anything else is taken as the version or data source
		// itself, and the owner becomes the empty string.
		Object ownerOrSID = oi.readObject();
		if (ownerOrSID instanceof String) {
			fFileOwner = (String) oi.readObject();
			long longValue = oi.readLong();
			object = new Long(longValue);
		} else {
		     fFileOwner = "";
		     object = ownerOrSID;
		}
		if (object instanceof Long) {
            long v = ((Long) object).longValue();
            // Any other stored version stops reading with ClassNotFoundException, for example a
            // stream holding 1 against the current 2.
            if (v != serialVersionUID) {
                throw new ClassNotFoundException("Unknown serialVersionUID for FileContentSummary: " + v);
            }
            int intValue = oi.readInt();
    		object = new Integer(intValue);
    		int digestBytes = ((Integer)object).intValue();
    		if (digestBytes==0) {
    		    this.digestByteArray = null;
    		} else {
    			this.digestByteArray = readBytes(oi, digestBytes);
    		}
            fDataSourceInstance = (IDataSourceInstance) oi.readObject();
            
        } else if (object instanceof IDataSourceInstance) {
            fDataSourceInstance = (IDataSourceInstance) object;
        }
		// Time and size are read on every branch; if the object after the name is neither a Long
		// nor a data source, the data source stays unset.
		this.lastModifiedTimestamp = oi.readLong();
		this.size = oi.readLong();
	}

	/**
	 * Reads at most 8192 bytes per step, so the buffer grows only as bytes actually arrive instead
	 * of being sized from the stored length. A 20000-byte digest is read as 8192, 8192 and then
	 * 3616 bytes, and readFully throws EOFException if the stream ends early.
	 */
	private static byte[] readBytes(ObjectInput in, int length) throws IOException {
		if (length < 0) {
			throw new StreamCorruptedException("Invalid digest length: " + length);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] chunk = new byte[Math.min(length, 8192)];
		int remaining = length;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			in.readFully(chunk, 0, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	public String getResourceOwner() {
		return this.fFileOwner;
	}

	/**
	 * Return the last modified timestamp -- has great value for files!
	 */
	public long getChangeTimestamp() {
		return this.lastModifiedTimestamp;
	}

	/**
	 * Returns the file name.
	 */
	public String getResourceName() {
		return this.fFileName;
	}

	public boolean hasDigest(){
	    if (this.digestByteArray!=null) return true;
	    return false;
	}
	
	public byte[] getDigest() {
		return digestByteArray;		
	}
	
	/**
	 * Return the DataSource instance's representation.
	 */
	public IDataSourceInstance getDataSourceInstance() {
		return fDataSourceInstance;
	}

	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other instanceof FileContentSummary) {
			FileContentSummary otherFileContentSummary = (FileContentSummary) other;
			// Owner is not part of equality; two summaries differing only in owner are equal.
			if (this.fFileName.equals(otherFileContentSummary.fFileName) && this.fDataSourceInstance.equals(otherFileContentSummary.fDataSourceInstance) && this.lastModifiedTimestamp == otherFileContentSummary.lastModifiedTimestamp
					&& this.size == otherFileContentSummary.size) {
				byte[] thisDigest = this.digestByteArray;
				byte[] otherDigest = otherFileContentSummary.digestByteArray;
				// Digest presence must match, and present digests are compared byte by byte with
				// Arrays.equals.
				if (thisDigest==null) {
				    if (otherDigest==null) return true;
					return false;
				} else if (otherDigest==null) {
				    return false;
				} else {
					return Arrays.equals(thisDigest, otherDigest);
				}

			}
		}
		return false;
	}

	public int hashCode() {
		int code = fDataSourceInstance.hashCode();
		code = HashCodeUtils.accumulateHashCode( code, this.fFileName);
		code = HashCodeUtils.accumulateHashCode( code, this.lastModifiedTimestamp);
		code = HashCodeUtils.accumulateHashCode( code, this.size);
		// Only the presence of a digest is hashed, which stays consistent with equals because
		// equal summaries both have or both lack one.
		code = HashCodeUtils.accumulateHashCode( code, (this.digestByteArray!=null));
		return code;
	}

	/**
	 * Generates and caches the content metadata summary of a file: its size and, if calculated, its digest.
	 */
	public IContentMetadataItem[] getMetadata() {
		if (this.metadataContent == null) {
			// Example: size 2048 with a digest gives two items, "2048" and the digest's hex text;
			// without a digest only the size item; a negative size gives the empty array.
			if (size < 0) {
				this.metadataContent = EMPTY_CONTENT_METADATA_ARRAY;
			} else {
				/** If digest is not null, need another position in the metadata content array. **/
				int moreContentPositions = 1;
				if (this.digestByteArray!=null)
					moreContentPositions = 2;
				
				this.metadataContent = new IContentMetadataItem[moreContentPositions];
				this.metadataContent[0] = new SimpleContentMetadataItem(CURRENT_SIZE,
						Long.toString(size));
				/* Create an additional item for the information about the digest, if it's been calculated */
				if (this.digestByteArray!=null) {
					this.metadataContent[1] = new SimpleContentMetadataItem(DIGEST_STRING,
							FastMD5Encoder.bytesToHex(this.digestByteArray));
				}
			}
		}
		return this.metadataContent;
	}

	/**
	 * The method always returns true -- it is assumed that the basic metadata is available.
	 */
	public boolean hasMetadata() {
		return true;
	}

	public long getSize() {
		return this.size;
	}

	public long getLastModifiedTimestamp() {
		return this.lastModifiedTimestamp;
	}

	private void readObject(ObjectInputStream in)
	     throws IOException, java.lang.ClassNotFoundException {
	  in.defaultReadObject();
	  this.fFileName = this.fFileName.intern();
	}

}
