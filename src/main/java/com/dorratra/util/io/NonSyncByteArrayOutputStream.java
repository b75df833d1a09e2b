package com.dorratra.util.io;

import java.io.OutputStream;

/**
 * an output stream into a growing byte array which is non-synchronized at all
 */
public final class NonSyncByteArrayOutputStream extends OutputStream
{
	private byte[]	fData;
	private int		fCount;

	public NonSyncByteArrayOutputStream()
	{
		fData = new byte[32];
		fCount = 0;
	}

	private void ensureCapacity(int minCapacity)
	{
		if(minCapacity > fData.length)
		{
			byte[] bigger = new byte[Math.max(fData.length * 2, minCapacity)];
			FastArrayCopy.copy(fData,0,bigger,0,fCount);
			fData = bigger;
		}
	}

	public final void write(int b)
	{
		ensureCapacity(fCount + 1);
		fData[fCount++] = (byte)b;
	}

	public final void write(byte[] b,int off,int len)
	{
		ensureCapacity(fCount + len);
		FastArrayCopy.copy(b,off,fData,fCount,len);
		fCount += len;
	}

	/** A copy of the bytes written so far. */
	public byte[] toByteArray()
	{
		byte[] result = new byte[fCount];
		FastArrayCopy.copy(fData,0,result,0,fCount);
		return result;
	}
}
