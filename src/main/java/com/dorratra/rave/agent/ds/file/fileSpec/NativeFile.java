package com.dorratra.rave.agent.ds.file.fileSpec;

/**
 * A file path whose owner would be read by the native file library (cdnativefile); FileFactory
 * only makes one when that library loaded. Reads the owner as JavaDefaultFile does.
 */
public class NativeFile extends JavaDefaultFile {

	public NativeFile(String path) {
		super(path);
	}
}
