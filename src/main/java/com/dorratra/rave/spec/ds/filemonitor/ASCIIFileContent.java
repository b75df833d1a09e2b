package com.dorratra.rave.spec.ds.filemonitor;

import com.dorratra.rave.spec.IDataSourceInstance;

/**
 * Content of a text file, sent with its text; its class is the resource type of its events.
 */
public class ASCIIFileContent extends FileContent {

	private static final long serialVersionUID = 1L;

	public ASCIIFileContent() {
	}

	public ASCIIFileContent(IDataSourceInstance dsInstance, String fileName, String fileOwner, FileContentValue fileContentValue,
	        long lastModifiedTimestamp, long size) {
		super(dsInstance, fileName, fileOwner, fileContentValue, lastModifiedTimestamp, size);
	}

	public ASCIIFileContent(IDataSourceInstance dsInstance, String fileName, String fileOwner, FileContentValue fileContentValue,
	        long lastModifiedTimestamp, long size, byte[] digest) {
		super(dsInstance, fileName, fileOwner, fileContentValue, lastModifiedTimestamp, size, digest);
	}
}
