package com.dorratra.rave.agent.ds.file;

import com.dorratra.rave.agent.ds.file.fileSpec.AFileSpec;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 *  Class used to represent a cached copy of a file's attributes as last seen
 *  by the agent.
 *  
 */
public class FileCacheEntry implements Externalizable {
	/**
	 * The field order in writeExternal and readExternal is the stored format; changing one without
	 * the other breaks reading entries that were already written.
	 */
	private static final long serialVersionUID = 1L; // version of this class
	private AFileSpec fFileS;
	private long fLength;
	private long fLastModified;
	private byte[] fDigest;
	
	/**
	 * Default constructor necessary to handle inheritance of externalizability
	 */
	public FileCacheEntry() {
	}
	
	/** Constructor that sets cache entry file attributes
	 * Does NOT set file digest
	 * @param fileS File handle
	 * @param fileLength Length of file
	 * @param lastModified Last modified time of the file
	 */
	public FileCacheEntry(AFileSpec fileS, long fileLength, long lastModified) {
		this.fFileS = fileS;
		this.fLength = fileLength;
		this.fLastModified = lastModified;
	}
	
	/**
	 *  Initializes this cache entry with its file's length, last modified time
	 *  and MD5 digest.
	 *
	 * @param  fileS File handle of the file to be cached
	 * @param  fileLength Length of the file in bytes
	 * @param  lastModified The last modified time the file in milliseconds since epoc
	 * @param  digest MD5 hash of the file contents
	 */
	public FileCacheEntry(AFileSpec fileS, long fileLength, long lastModified, byte[] digest) {
		this.fFileS = fileS;
		this.fLength = fileLength;
		this.fLastModified = lastModified;
		this.fDigest = digest;
	}
	
	/**
	 * Get the file size
	 * @return Size of the file in bytes
	 */
	public long getLength() {
		return fLength;
    }
	
	/**
	 * @return The last modified time of this cached file
	 */
	public long getLastModified() {
		return fLastModified;
    }
	
	/**
	 *  Has this cache entry recorded the MD5 digest of the underlying file?
	 *  @return <code>true</code> if a digest has been recorded, <code>false</code> if not
	 */
	public boolean hasDigest() {
		// An empty digest array counts as no digest, the same as null.
		if (fDigest != null && fDigest.length != 0)
			return true;
		return false;
	}
	
	/**
	 * @return Returns an MD5 digest of the file contents.
	 * Returns <code>null</code> if MD5 digest has not been calculated and recorded
	 */
	public byte[] getDigest() {
	    return fDigest;
    }
    
    public AFileSpec getFileS() {
    	return fFileS;
    }

	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		this.fFileS = (AFileSpec) input.readObject();
		this.fLength = input.readLong();
		this.fLastModified = input.readLong();
		Object object = input.readObject();
		// The length is stored as a boxed Integer object, not a raw int; a length of 0 reads back
		// as a null digest.
		int digestBytes = ((Integer) object).intValue();
		if(digestBytes == 0){
			this.fDigest = null;
		} else{
			// read array of bytes
			this.fDigest = new byte[digestBytes];
			input.readFully(this.fDigest);
		}
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeObject(this.fFileS);
		output.writeLong(this.fLength);
		output.writeLong(this.fLastModified);
		// A null digest is written as length 0 with no bytes after it, and an empty array is
		// written the same way; both read back as null.
		output.writeObject((this.fDigest != null)? new Integer(this.fDigest.length) : new Integer(0));
		if(this.fDigest != null)
			output.write(this.fDigest);
	}
}
