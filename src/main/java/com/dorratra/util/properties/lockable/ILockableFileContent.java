package com.dorratra.util.properties.lockable;

import com.dorratra.util.io.ExtendedFile;

import java.io.IOException;

/**
 * Interface to receive callbacks to write the content of a lockable file.
 */
public interface ILockableFileContent {

	/**
	 * Writes the content of the given file. If any IO error is encountered, 
	 * the IO exception is thrown and any partial content written is restored
	 * to the original content before the write.
	 * @param file <code>ExtendedFile</code> to write
	 * @throws IOException on any IO error
	 */
	public void writeContent(ExtendedFile file) throws IOException;
}
