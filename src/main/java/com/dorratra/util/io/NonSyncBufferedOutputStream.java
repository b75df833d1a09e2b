/*
 * Collects bytes in a fixed array and passes them to the wrapped stream in chunks, only when the
 * array fills or on flush, so many small writes become a few large ones. The Writer from getWriter
 * turns each char into one byte, or two bytes with the high byte first, and pushes them through
 * this same buffer, so stream and writer output keep call order. No method takes a lock, so one
 * thread at a time must use an instance.
 */
package com.dorratra.util.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * class to provide a cache data access.
 */
public class NonSyncBufferedOutputStream extends FilterOutputStream{
	/**
	 * the default writing buffer size
	 */
	private static int	kDefaultBufferSize = 32768;
	
	/**
	 * the buffer used to cache write operations
	 */
	private byte[]	fBuffer;
	
	/**
	 * the current position of writes in the buffer
	 */
	private int		fPosition;
	
	public NonSyncBufferedOutputStream(OutputStream baseOutputStream)
	{
		this(baseOutputStream,kDefaultBufferSize);
	}
	public NonSyncBufferedOutputStream(OutputStream baseOutputStream,int bufferSize)
	{
		super(baseOutputStream);
		// A zero-size buffer would give write(int) no slot and leave write(byte[],int,int) looping
		// without progress.
		if(bufferSize <= 0)throw new IllegalArgumentException("Buffer size <= 0");
		fBuffer = new byte[bufferSize];
		fPosition = 0;
	}
	
	private void writeBufferedData()throws IOException
	{
		if(fPosition > 0)
		{
			out.write(fBuffer,0,fPosition);
			fPosition = 0;
		}	
	}
	
	public void flush()throws IOException
	{
		writeBufferedData();
		super.flush();
	}
	public void write(byte [] b, int off,int len)throws IOException
	{
		while(len > 0)
		{
			int capacity = fBuffer.length - fPosition;
			// Equal length counts as full and takes the flushing branch, so the buffer is never
			// left full; e.g. 32768 bytes at position 32000 with len 1000 copies 768, flushes,
			// then stores the last 232.
			if(len < capacity)
			{
				//trivial small
				FastArrayCopy.copy(b,off,fBuffer,fPosition,len);
				fPosition += len;
				len = 0;
			}else
			{
				FastArrayCopy.copy(b,off,fBuffer,fPosition,capacity);
				fPosition += capacity;
				writeBufferedData();
				len -= capacity;
				off += capacity;
			}
		}
	}
	public void write(byte [] b)throws IOException
	{
		write(b,0,b.length);
	}
	public final void write(int b)throws IOException
	{
		fBuffer[fPosition++] = (byte)b;
		if(fPosition == fBuffer.length)
		{
			writeBufferedData();
		}
	}
	
	public Writer	getWriter(boolean supportDoubleByte)
	{
		return new WriterAdapter(supportDoubleByte);
	}
	private class WriterAdapter extends Writer
	{
		private final boolean fSupportDoubleByte;
		public WriterAdapter(boolean supportDoubleByte)
		{
			fSupportDoubleByte = supportDoubleByte;
		}
		public void write(int thechar)throws IOException
		{
			// Without double-byte mode only chars up to 0xFF fit; in it 'A' (0x0041) becomes bytes
			// 0x00 then 0x41.
			if(!fSupportDoubleByte && (thechar >>> 8 & 0xFF) != 0)
			{
				throw new IOException("Can't write double byte characters! Please run in double byte mode");
			}
			if(fSupportDoubleByte)
			{
				//write upper half of char if double byte mode
				NonSyncBufferedOutputStream.this.write(thechar >>> 8 & 0xFF);
			}
			NonSyncBufferedOutputStream.this.write(thechar & 0xFF);
		}
		public void write(String str, int off, int len)throws IOException
		{
			for(int i = 0;i < len;i++)
			{				
				write(str.charAt(off++));
			}
		}
		public void write(char[] cbuf, int off, int len)throws IOException
		{
			while(len-- > 0)
			{
				int thechar = (int)cbuf[off++];
				write(thechar);
			}
		}
		public void flush()throws IOException
		{
			NonSyncBufferedOutputStream.this.flush();
		}
		public void close()throws IOException
		{
			// Closing the writer only flushes; the wrapped stream stays open.
			NonSyncBufferedOutputStream.this.flush();
		}
	}
}
