package com.dorratra.rave.spec.ds.filemonitor;

import com.dorratra.rave.spec.IDataSourceInstance;

/**
 * Content of a binary file (an archive), sent without its bytes; its class is the resource type
 * of its events.
 */
public class BinaryFileContent extends FileContent {

	private static final long serialVersionUID = 1L;

	public BinaryFileContent() {
	}

	public BinaryFileContent(IDataSourceInstance dsInstance, String fileName, String fileOwner, long lastModifiedTimestamp, long size) {
		super(dsInstance, fileName, fileOwner, lastModifiedTimestamp, size);
	}

	public BinaryFileContent(IDataSourceInstance dsInstance, String fileName, String fileOwner, long lastModifiedTimestamp, long size, byte[] digest) {
		super(dsInstance, fileName, fileOwner, lastModifiedTimestamp, size, digest);
	}
}
