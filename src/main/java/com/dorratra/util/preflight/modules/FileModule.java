package com.dorratra.util.preflight.modules;

import com.dorratra.util.preflight.PreflightMessage;

import java.io.File;

/**
 * File module for use in preflight testing 
 * 
 */
public class FileModule implements IPreflightModule
{
	/**
	 * Constructor
	 *
	 * @param pFile a file to check for read access
	 * @param pErrorMessage the error message to display on failure.  Localization is in your
	 * hands.
	 */
	public FileModule (final File pFile, final String pErrorMessage)
	{
		fFile = pFile;
		fErrorMessage = pErrorMessage;
	}

	/**
	 * doCheck
	 *
	 * @return results of check
	 */
	public PreflightMessage[] IPreflightModule_doCheck ()
	{
		boolean succeeded = true;

		try
		{
			// canRead can throw SecurityException, and a null file throws NullPointerException.
			// Any throwable counts as a failure instead of escaping the check.
			succeeded = fFile.canRead();
		}
		catch (Throwable t)
		{
			succeeded = false;
		}

		PreflightMessage resultMessage;
		if (succeeded)
		{
			resultMessage = new PreflightMessage ("Success");
		}
		else
		{
			// The path is appended directly to the error message with no separator, so the message
			// should end with its own space or colon.
			resultMessage = new PreflightMessage (fErrorMessage + fFile.getPath(), false, true);
		}

		return new PreflightMessage[] { resultMessage };
	}

	private final File fFile;
	private final String fErrorMessage;
}
