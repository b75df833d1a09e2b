/*
 * Reads from a wrapped Reader in blocks of up to 1024 chars and serves single chars and array
 * reads from that cache. A cache length of -1, stored when the wrapped reader reports end of
 * input, marks the end for both read methods.
 */
package com.dorratra.util.io;

import java.io.IOException;
import java.io.Reader;

/**
 * a re-implementation of a buffered reader which is non-synchronized at all
 */
public class NonSyncBufferedReader extends Reader
{
	private Reader	fBaseReader;
	
	private char[]	fReadCache;
	
	private int		fReadCachePosition;
	
	private int		fReadCacheLength;
	
	public NonSyncBufferedReader(Reader baseReader)
	{
		fBaseReader = baseReader;
		fReadCache = new char[1024];
	}
	
	private void fill()throws IOException
	{
		fReadCachePosition = 0;
		fReadCacheLength = fBaseReader.read(fReadCache);
	}
	
	public boolean markSupported()
	{
		return false;
	}
	public int read()throws IOException
	{
		// Position above length only happens after fill stored -1, so the last branch reports end
		// of input.
		if(fReadCachePosition < fReadCacheLength)
		{
			return fReadCache[fReadCachePosition++];
		}else if(fReadCachePosition == fReadCacheLength)
		{
			fill();
			return read();
		}else
		{
			return -1;
		}
	}
	public boolean ready()throws IOException
	{
		return true;
	}
	public void reset()throws IOException
	{
		fReadCachePosition = 0;
		fReadCacheLength = 0;
		fBaseReader.reset();
	}
	public int read(char[] cbuf, int off, int len)throws IOException
	{
		if(fReadCachePosition == fReadCacheLength)
		{
			fill();
		}
		if(fReadCacheLength == -1)return -1;				
		// Only cached chars are returned, so a call may give fewer than asked: with 1000 of 1024
		// used and len 100 it returns 24.
		int numToRead = Math.min(fReadCacheLength - fReadCachePosition,len);
		System.arraycopy(fReadCache,fReadCachePosition,cbuf,off,numToRead);
		fReadCachePosition += numToRead;
		return numToRead;
	}
	public void close()throws IOException
	{
		fBaseReader.close();
	}
}
