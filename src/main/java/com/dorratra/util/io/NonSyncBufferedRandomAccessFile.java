package com.dorratra.util.io;

import com.dorratra.wilyassert.Assertion;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

/**
 * class to provide a cache data access
 */
public class NonSyncBufferedRandomAccessFile implements DataOutput,DataInput
{
	
	/**
	 * the default size of the read buffer used for cacheing data
	 */
	private static int	kReadBufferSize = 16384;
	
	/**
	 * the default size of the write buffer
	 */
	private static int  kWriteBufferSize = 131072;
	
	/**
	 * the file we are operating on
	 */
	private RandomAccessFile	fFile;
	
	/**
	 * the current position in the file we are at
	 */
	private long			fPos;
	
	/**
	 * the position of the read buffer start in the file
	 */
	private long			fReadBufferPosition;
	
	/**
	 * the position of the read buffer end in the file
	 */
	private long			fReadBufferEndPosition;
	
	/**
	 * the read buffer, used for caching sectors on disk
	 */
	private byte[]			fReadBuffer;
	
	/**
	 * the length of the write cache. Used to determine when it must be flushed to disk
	 */
	private int				fWriteBufferLength;
	
	/**
	 * the buffer used to cache write operations to the disk
	 */
	private byte[]			fWriteBuffer;
	
	/**
	 * wrapper used to support the DataOutput functions of this class
	 */
	private DataOutput		fDataOut;
	
	/**
	 * wrapper used to support the DataInput functions of this class
	 */
	private DataInput		fDataIn;
	
	/**
	 * create a file access
	 */
	public NonSyncBufferedRandomAccessFile(File file,String mode)throws FileNotFoundException
	{
		// Buffers and the DataInput and DataOutput wrappers are set up before the file is opened.
		initialize();
		fFile = new RandomAccessFile(file,mode);
	}
	
	/**
	 * create a file access
	 */
	public NonSyncBufferedRandomAccessFile(String name,String mode)throws FileNotFoundException
	{
		initialize();
		fFile = new RandomAccessFile(name,mode);
	}
	
	/**
	 * return the size of the read buffer used
	 */
	public int getBufferSize()
	{
		return kReadBufferSize;
	}
	
	/**
	 * initialize various member variables
	 */
	private void initialize()
	{
		fReadBuffer = new byte[kReadBufferSize];
		fReadBufferPosition = 0;
		fReadBufferEndPosition=0;
		
		fWriteBuffer = new byte[kWriteBufferSize];
		fWriteBufferLength = 0;
		
		fDataOut = new LocalDataOutput();
		fDataIn = new LocalDataInput();
	}
	
	/**
	 * set the size of the write buffer
	 */
	public void setWriteBufferSize(int size)
	{
		// Replaces the write cache with a new one of the given size, enlarged if needed so that
		// bytes not yet flushed are carried over.
		byte[] newBuffer = new byte[Math.max(size,fWriteBufferLength)];
		System.arraycopy(fWriteBuffer,0,newBuffer,0,fWriteBufferLength);
		fWriteBuffer = newBuffer;
	}
	
	/**
	 * read data directly from disk (bypassing the cache)
	 */
	private int readFromDisk(byte[] b,int off,int len)throws IOException
	{
		// fPos is the logical position and the file pointer may differ from it, so every disk read
		// seeks first.
		fFile.seek(fPos);
		int num = fFile.read(b,off,len);
		if(num > 0)
		{
			fPos += num;
		}
		return num;
	}
	
	/**
	 * fill the given buffer from the local cache. Advance the cache position
	 */
	private int fillFromBuffer(byte[] b,int offset,int len)
	{
		// Callers guarantee that fPos lies inside the cached range and that len fits. The index is
		// fPos taken as an offset into fReadBuffer.
		int index = (int)(fPos - fReadBufferPosition);
		FastArrayCopy.copy(fReadBuffer,index,b,offset,len);
		fPos += len;
		return len;
	}
	
	/**
	 * attempt to handle this read by using the local cache data. If not possible
	 * return 0 bytes read
	 */
	private int attemptFillFromBuffer(byte[] b,int off,int len)
	{
		//see if we can do a read from the buffer cache
		if(fPos >= fReadBufferPosition && fPos < fReadBufferEndPosition)
		{
			//ok, get what we can
			int numToRead = Math.min(len,(int)(fReadBufferEndPosition - fPos));
			return fillFromBuffer(b,off,numToRead);
		}else
		{
			return 0;
		}		
	}
	
	/**
	 * Reloads the read cache from fPos with up to fReadBuffer.length bytes and hands out at most
	 * len of them. At end of file the cache is emptied and -1 is returned.
	 */
	private int fillBufferAndRead(byte[] b,int off,int len)throws IOException
	{
		//read from disk
		fFile.seek(fPos);
		fReadBufferPosition = fPos;
		// Start equal to end marks the cache as empty until the disk read succeeds.
		fReadBufferEndPosition = fPos;
		int num = fFile.read(fReadBuffer,0,fReadBuffer.length);
		if(num < 0)
		{
			fReadBufferPosition = 0;
			fReadBufferEndPosition = 0;
			return num;
		}else
		{
			// For example, fPos 1000 with 16384 bytes read gives the cached range 1000 to 17384,
			// end exclusive.
			fReadBufferEndPosition = fReadBufferPosition + num;						
		}
		
		//copy the requested part into the caller's buffer
		num = Math.min(num,len);
		System.arraycopy(fReadBuffer,0,b,off,num);
		
		fPos += num;
		return num;
	}
	
	//the temporary buffer used by read() so that no new buffer is created per call
	private byte[] fTempBuffer = new byte[1];
	
	public final int read()throws IOException
	{
		//very important to flush the write cache before reading
		flushWriteCache();
		
		// A byte is served from the cache only when fPos lies in the range from start inclusive to
		// end exclusive.
		if(fPos >= fReadBufferPosition && fPos < fReadBufferEndPosition)
		{
			int value = fReadBuffer[(int)(fPos - fReadBufferPosition)] & 0xFF;
			++fPos;
			return value;
		}
		int value = fillBufferAndRead(fTempBuffer,0,1);
		if(value < 0)
		{
			return -1;
		}else
		{
			return fTempBuffer[0] & 0xFF;
		}
	}
	
	public int read(byte[] b)throws IOException
	{
		return read(b,0,b.length);
	}
	
	public void setLength(long newLength)throws IOException
	{
		flushWriteCache();
		fFile.setLength(newLength);
		fReadBufferPosition = 0;
		fReadBufferEndPosition = 0;
		if(fPos > newLength)
		{
			fPos = newLength;
		}
	}
	
	public int read(byte[] b,int off,int len)throws IOException
	{
		//very important to flush the write cache before reading
		flushWriteCache();
		
		//see if we can do a read from the buffer cache
		int numRead;
		// A partial cache hit returns early with fewer than len bytes, which the read contract
		// allows.
		if((numRead = attemptFillFromBuffer(b,off,len)) > 0)
		{
			return numRead;
		}
		
		//not cached, see if we need to load it in
		if(len > fReadBuffer.length)
		{
			// Requests larger than the whole cache go straight to disk and leave the cached range
			// unchanged.
			return readFromDisk(b,off,len);
		}
		
		return fillBufferAndRead(b,off,len);
	}
	
	public void seek(long pos)throws IOException
	{	
		try
		{
			// Pending writes are flushed before fPos changes, because flushWriteCache finds their
			// file offset from fPos.
			flushWriteCache();
			fFile.seek(pos);
			fPos = pos;
		}catch(IOException e)
		{
			//invalidate the read cache by setting start equal to end
			fReadBufferPosition = 0;
			fReadBufferEndPosition=0;
			throw e;
		}
	}
	
	public long getFilePointer()throws IOException
	{
		return fPos;
	}
	
	public FileChannel getChannel()
	{
		Assertion.unimplemented();
		return null;
	}
	
	public final FileDescriptor getFD()throws IOException
	{
		flushWriteCache();
		return fFile.getFD();
	}
	
	public long length()throws IOException
	{
		flushWriteCache();
		return fFile.length();
	}
	
	
	/**
	 * Cached writes always end at fPos, so they start at fPos minus fWriteBufferLength. For
	 * example, fPos 5000 with 200 cached bytes writes at 4800. fPos must therefore not be moved
	 * while bytes are pending.
	 */
	public void flushWriteCache()throws IOException
	{
		if(fWriteBufferLength > 0)
		{
			fFile.seek(fPos - fWriteBufferLength);
			fFile.write(fWriteBuffer,0,fWriteBufferLength);
			fWriteBufferLength = 0;
		}
	}
	
	/**
	 * write a single byte to the local cache. Assumes sufficient storage
	 */
	private void writeToCache(int v)
	{
		// No bounds check is made here, so callers check hasWriteSpace first.
		fWriteBuffer[fWriteBufferLength++] = (byte)v;
	}
	
	/**
	 * write data to local cache. Assumes sufficient storage
	 */
	private void writeToCache(byte[] b,int offset,int len)
	{
		//short lengths (e.g. writeByte, writeChar) are copied byte by byte
		//instead of using an arraycopy
		if(len <= 8)
		{
			// The cases fall through on purpose: entering at case n copies exactly n bytes, and a
			// length of 0 copies nothing.
			switch(len)
			{
				case 8:
					fWriteBuffer[fWriteBufferLength++] = b[offset++];
				case 7:
					fWriteBuffer[fWriteBufferLength++] = b[offset++];
				case 6:
					fWriteBuffer[fWriteBufferLength++] = b[offset++];
				case 5:
					fWriteBuffer[fWriteBufferLength++] = b[offset++];
				case 4:
					fWriteBuffer[fWriteBufferLength++] = b[offset++];
				case 3:
					fWriteBuffer[fWriteBufferLength++] = b[offset++];
				case 2:
					fWriteBuffer[fWriteBufferLength++] = b[offset++];
				case 1:
					fWriteBuffer[fWriteBufferLength++] = b[offset++];
				default:
					return;
			}
		}else
		{
			System.arraycopy(b,offset,fWriteBuffer,fWriteBufferLength,len);
			fWriteBufferLength += len;
		}
	}
	
	/**
	 * return true if the specified amount of data can be written to the
	 * local cache without flushing to disk
	 */
	private boolean hasWriteSpace(int len)
	{
		if(len <= (fWriteBuffer.length - fWriteBufferLength))
		{
			return true;
		}else
		{
			return false;
		}
	}
	
	public final void write(int b)throws IOException
	{
		//invalidate the read buffer cache if write is touching it
		if(fPos >= fReadBufferPosition && fPos < fReadBufferEndPosition)
		{
			// A write that lands inside the cached read range empties that range, so later reads
			// fetch the new bytes from disk.
			fFile.seek(fPos);
			fReadBufferPosition = 0;
			fReadBufferEndPosition = 0;
		}
		
		if(!hasWriteSpace(1))flushWriteCache();
		writeToCache(b);
		fPos += 1;
	}
	
	public void write(byte[] b,int off,int len)throws IOException
	{
		//invalidate the read buffer cache if write is touching it
		if(fPos < fReadBufferEndPosition && fPos + len > fReadBufferPosition)
		{
			fFile.seek(fPos);
			fReadBufferPosition = 0;
			fReadBufferEndPosition = 0;
		}
		
		if(!hasWriteSpace(len))flushWriteCache();
		// Even after the flush, a block larger than the whole cache does not fit, so it bypasses
		// the cache and goes directly to the file.
		if(hasWriteSpace(len))
		{
			//we can successfully write to cache
			writeToCache(b,off,len);
		}else
		{
			//direct write to file
			fFile.write(b,off,len);
		}
		
		//here update fPos independent of cache usage
		fPos += len;
	}
	
	public void write(long[] b,int off,int len)throws IOException
	{
		//invalidate the read buffer cache if write is touching it
		if(fPos < fReadBufferEndPosition && fPos + (len<<3) > fReadBufferPosition)
		{
			fFile.seek(fPos);
			fReadBufferPosition = 0;
			fReadBufferEndPosition = 0;
		}
		
		// Each long takes 8 bytes, so the end lies len times 8 bytes ahead. For example, 10 longs
		// written from fPos 0 end at 80.
		long fPosEnd = fPos + (len<<3);
		int	counter = off;
		do
		{
			// The byte count is rounded down to a multiple of 8, so no long is split across a
			// flush. For example, 13 free bytes leave room for one long.
			int bytesToWrite = Math.min((int)(fPosEnd - fPos),fWriteBuffer.length - fWriteBufferLength);
			//only whole longs are put into the cache
			bytesToWrite &= ~7;
			//copy as much as fits into the write cache
			long cacheEnd = fPos + bytesToWrite;
			while(fPos < cacheEnd)
			{
				long bVal = b[counter++];
				// Bytes are stored most significant first, the same order DataOutput.writeLong
				// uses.
				fWriteBuffer[fWriteBufferLength++] = (byte)(bVal >>> 56);
				fWriteBuffer[fWriteBufferLength++] = (byte)(bVal >>> 48);
				fWriteBuffer[fWriteBufferLength++] = (byte)(bVal >>> 40);
				fWriteBuffer[fWriteBufferLength++] = (byte)(bVal >>> 32);
				fWriteBuffer[fWriteBufferLength++] = (byte)(bVal >>> 24);
				fWriteBuffer[fWriteBufferLength++] = (byte)(bVal >>> 16);
				fWriteBuffer[fWriteBufferLength++] = (byte)(bVal >>> 8);
				fWriteBuffer[fWriteBufferLength++] = (byte)bVal;
				fPos += 8;
			}
			
			if(counter == off + len)
			{
				return ;
			}
			// The cache has no room for the next long, so it is flushed and the loop continues.
			flushWriteCache();
		}while(true);
	}
	
	public void write(byte[] b)throws IOException
	{
		write(b,0,b.length);
	}
	
	/**
	 * use this to implement the DataOutput instance we hold
	 */
	private class LocalDataOutput extends DataOutputStream
	{
		public LocalDataOutput()
		{
			// DataOutputStream encodes the primitives and passes the bytes back to this file's
			// write methods, so they share the same cache and fPos.
			super(new LocalOutputStream());
		}
	}
	
	private class LocalOutputStream extends OutputStream
	{
		public void write(int b)throws IOException
		{
			NonSyncBufferedRandomAccessFile.this.write(b);
		}
		public void close()throws IOException
		{
			Assertion.unimplemented();
		}
		public void write(byte[] b,int off,int len)throws IOException
		{
			NonSyncBufferedRandomAccessFile.this.write(b,off,len);
		}
		public void write(byte[] b)throws IOException
		{
			NonSyncBufferedRandomAccessFile.this.write(b);
		}
		public void flush()throws IOException
		{
			Assertion.unimplemented();
		}
	}
	
	/**
	 * implement DataInput using this class
	 */
	private class LocalDataInput extends DataInputStream
	{
		public LocalDataInput()
		{
			super(new LocalInputStream());
		}
	}
	
	private class LocalInputStream extends InputStream
	{
		/**
		 * read a single byte from the file
		 */
		public int read()throws IOException
		{
			return NonSyncBufferedRandomAccessFile.this.read();
		}
		/**
		 * read bytes from the file
		 */
		public int read(byte[] b,int off,int len)throws IOException
		{
			return NonSyncBufferedRandomAccessFile.this.read(b,off,len);
		}
		/**
		 * read bytes from the file
		 */
		public int read(byte[] b)throws IOException
		{
			return NonSyncBufferedRandomAccessFile.this.read(b);
		}
		public void close()throws IOException
		{
			Assertion.unimplemented();
		}
		public int available()throws IOException
		{
			Assertion.unimplemented();
			return 0;
		}
		public synchronized void mark(int readlimit)
		{
			Assertion.unimplemented();
		}
		public boolean markSupported()
		{
			Assertion.unimplemented();
			return super.markSupported();
		}
		public synchronized void reset()throws IOException
		{
			Assertion.unimplemented();
		}
		/**
		 * skip data within the file
		 */
		public long skip(long n)throws IOException
		{
			// Advances one byte at a time through read(), stopping at end of file and returning
			// the count actually skipped.
			for(long i = 0;i < n;++i)
			{
				if(NonSyncBufferedRandomAccessFile.this.read() < 0)
				{
					return i;
				}
			}
			return n;
		}
	}
	
	public void writeBoolean(boolean v)throws IOException
	{
		fDataOut.writeBoolean(v);
	}
	public void writeByte(int v)throws IOException
	{
		fDataOut.writeByte(v);
	}
	public void writeShort(int v)throws IOException
	{
		fDataOut.writeShort(v);
	}
	public void writeChar(int v)throws IOException
	{
		fDataOut.writeChar(v);
	}
	public void writeInt(int v)throws IOException
	{
		fDataOut.writeInt(v);
	}
	public void writeLong(long v)throws IOException
	{
		fDataOut.writeLong(v);
	}
	public void writeFloat(float v)throws IOException
	{
		fDataOut.writeFloat(v);
	}
	public void writeDouble(double v)throws IOException
	{
		fDataOut.writeDouble(v);
	}
	public void writeBytes(String s)throws IOException
	{
		fDataOut.writeBytes(s);
	}
	public void writeChars(String s)throws IOException
	{
		fDataOut.writeChars(s);
	}
	public void writeUTF(String str)throws IOException
	{
		fDataOut.writeUTF(str);
	}
	
	public void readFully(byte[] b)throws IOException
	{
		fDataIn.readFully(b);
	}
	public void readFully(byte[] b, int off, int len)throws IOException
	{
		fDataIn.readFully(b,off,len);
	}
	public int skipBytes(int n)throws IOException
	{
		return fDataIn.skipBytes(n);
	}
	public boolean readBoolean()throws IOException
	{
		return fDataIn.readBoolean();
	}
	public byte readByte()throws IOException
	{
		return fDataIn.readByte();
	}
	public int readUnsignedByte()throws IOException
	{
		return fDataIn.readUnsignedByte();
	}
	/**
	 * read a short from the disk
	 */
	public short readShort()throws IOException
	{
		return fDataIn.readShort();
	}
	/**
	 * read a ushort from the disk
	 */
	public int readUnsignedShort()throws IOException
	{
		return fDataIn.readUnsignedShort();
	}
	/**
	 * read a char from the disk
	 */
	public char readChar()throws IOException
	{
		return fDataIn.readChar();
	}
	/**
	 * read an int from the disk
	 */
	public int readInt()throws IOException
	{
		return fDataIn.readInt();
	}
	/**
	 * read an long from the disk
	 */
	public long readLong()throws IOException
	{
		return fDataIn.readLong();
	}
	/**
	 * read an float from the disk
	 */
	public float readFloat()throws IOException
	{
		return fDataIn.readFloat();
	}
	/**
	 * read an double from the disk
	 */
	public double readDouble()throws IOException
	{
		return fDataIn.readDouble();
	}
	/**
	 * read an string line from the disk
	 */
	public String readLine()throws IOException
	{
		return fDataIn.readLine();
	}
	/**
	 * read an UTF string from the disk
	 */
	public String readUTF()throws IOException
	{
		return fDataIn.readUTF();
	}
	/**
	 * close file
	 */
	public void close()throws IOException
	{
		// Pending writes must reach the file before it is closed.
		try
		{
			flushWriteCache();
		}finally
		{
			fFile.close();
		}
	}
}
