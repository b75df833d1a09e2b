package com.dorratra.util.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A buffered input stream without synchronization, the pair of NonSyncBufferedOutputStream.
 */
public class NonSyncBufferedInputStream extends FilterInputStream{
	/**
	 * the default reading buffer size
	 */
	private static int	kDefaultBufferSize = 32768;

	/**
	 * the buffer used to cache read operations
	 */
	private byte[]	fBuffer;

	/**
	 * the position of the next byte to hand out, and the end of the valid data in the buffer
	 */
	private int		fPosition;
	private int		fLimit;

	public NonSyncBufferedInputStream(InputStream baseInputStream)
	{
		this(baseInputStream,kDefaultBufferSize);
	}
	public NonSyncBufferedInputStream(InputStream baseInputStream,int bufferSize)
	{
		super(baseInputStream);
		if(bufferSize <= 0)throw new IllegalArgumentException("Buffer size <= 0");
		fBuffer = new byte[bufferSize];
		fPosition = 0;
		fLimit = 0;
	}

	/**
	 * Refills the buffer; returns false at the end of the underlying stream.
	 */
	private boolean fill()throws IOException
	{
		int n = in.read(fBuffer,0,fBuffer.length);
		if(n <= 0)return false;
		fPosition = 0;
		fLimit = n;
		return true;
	}

	public int read()throws IOException
	{
		if(fPosition >= fLimit && !fill())return -1;
		return fBuffer[fPosition++] & 0xFF;
	}

	public int read(byte[] b,int off,int len)throws IOException
	{
		if(len == 0)return 0;
		if(fPosition >= fLimit)
		{
			// large reads bypass the buffer
			if(len >= fBuffer.length)return in.read(b,off,len);
			if(!fill())return -1;
		}
		int n = Math.min(len,fLimit - fPosition);
		FastArrayCopy.copy(fBuffer,fPosition,b,off,n);
		fPosition += n;
		return n;
	}

	public long skip(long n)throws IOException
	{
		if(n <= 0)return 0;
		int buffered = fLimit - fPosition;
		if(buffered > 0)
		{
			int skipped = (int)Math.min(n,buffered);
			fPosition += skipped;
			return skipped;
		}
		return in.skip(n);
	}

	public int available()throws IOException
	{
		return (fLimit - fPosition) + in.available();
	}

	public boolean markSupported()
	{
		return false;
	}

	/**
	 * Reads everything the stream still has, up to its end.
	 */
	public byte[] readAvailable()throws IOException
	{
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] chunk = new byte[fBuffer.length];
		int n;
		while((n = read(chunk,0,chunk.length)) != -1)
		{
			out.write(chunk,0,n);
		}
		return out.toByteArray();
	}
}
