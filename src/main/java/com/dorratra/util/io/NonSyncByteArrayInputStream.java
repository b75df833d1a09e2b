/*
 * Serves bytes from the caller's array, held by reference rather than copied, tracking one read
 * position that reset rewinds to zero.
 */
package com.dorratra.util.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * an input stream over a byte array which is non-synchronized at all
 */
public final class NonSyncByteArrayInputStream extends InputStream
{
	private byte[]	fData;
	private int		fPosition;
	public NonSyncByteArrayInputStream(byte buffer[])
	{
		fData = buffer;
		fPosition = 0;
	}
	
	public final int read()throws IOException
	{
		if(fPosition < fData.length)
		{
			return fData[fPosition++] & 0xFF;
		}
		return -1;
	}
	
	public final int read(byte[] b,int off,int len)
	{
		int available = available();
		// E.g. 10 bytes at position 7 with len 5 copies 3 and leaves position at 10; the next call
		// returns -1.
		if(available == 0)return -1;
		int numToCopy = Math.min(available,len);
		int numCopied=numToCopy;
		FastArrayCopy.copy(fData,fPosition,b,off,numToCopy);
		fPosition += numToCopy;
		return numCopied;
	}
	public int available()
	{
		return fData.length - fPosition;
	}
	public void reset()
	{
		fPosition = 0;
	}
}
