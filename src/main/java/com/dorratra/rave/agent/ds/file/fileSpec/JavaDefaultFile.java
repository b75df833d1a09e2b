package com.dorratra.rave.agent.ds.file.fileSpec;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

/**
 * A file path whose owner is read through java.nio.
 */
public class JavaDefaultFile {

	private final String path;

	public JavaDefaultFile(String path) {
		this.path = path;
	}

	/**
	 * @return the owner of the file, or "" when it cannot be read (e.g. an archive entry path or a
	 *         deleted file)
	 */
	public String getOwner() {
		try {
			return Files.getOwner(Paths.get(path)).getName();
		} catch (IOException e) {
			return "";
		} catch (InvalidPathException e) {
			return "";
		} catch (UnsupportedOperationException e) {
			return "";
		}
	}

}
