package com.dorratra.util.preflight;

/**
 * Representation of the result of a particular preflight check.
 * Each module can return any number of these.
 * 
 */
public class PreflightMessage
{
	/**
	 * Create a successful, non-fatal preflight message
	 * 
	 *
	 * @param pMessage a short message describing the check being made.
	 */
	public PreflightMessage (final String pMessage)
	{
		// The default is a successful, non-fatal message.
		this (pMessage, true, false);
	}

	/**
	 * The argument order is successful first, then fatal. The fields are assigned in a different
	 * order, so be careful when calling this.
	 */
	public PreflightMessage (final String pMessage, final boolean pSuccessful, final boolean pFatal)
	{
		fMessage = pMessage;
		fFatal = pFatal;
		fSuccessful = pSuccessful;
	}

	/**
	 * isFatal
	 *
	 * @return fatal
	 */
	public boolean isFatal ()
	{
		return fFatal;
	}

	/**
	 * getMessage
	 *
	 * @return message
	 */
	public String getMessage ()
	{
		return fMessage;
	}

	/**
	 * isSuccessful
	 *
	 * @return succeeds
	 */
	public boolean isSuccessful ()
	{
		return fSuccessful;
	}

	/**
	 * toString
	 *
	 * @return string repr of object
	 */
	public String toString ()
	{
		return fMessage + " fatal=" + fFatal + " success=" + fSuccessful;
	}

	private final boolean fFatal;
	private final boolean fSuccessful;
	private final String fMessage;
}
