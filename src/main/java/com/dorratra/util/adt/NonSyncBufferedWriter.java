/*
 * Collects characters in a fixed char array and hands them to the wrapped writer only when the
 * array fills or when flush or close is called, without locking. After close the wrapped writer is
 * dropped, and every later call fails in checkWriter with an IOException.
 */
package com.dorratra.util.adt;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * A buffered writer whose methods are not synchronized.
 */
public final class NonSyncBufferedWriter extends FilterWriter {

	private char[] fBuffer;
	private int fBufferIndex;
	
	public NonSyncBufferedWriter(Writer out) {
		// Default buffer of 8*1024 = 8192 chars.
		this(out, 8*1024);
	}
	
	public NonSyncBufferedWriter(Writer out, int size) {
		super(out);
		fBuffer = new char[size];
	}

	public void close() throws IOException {
		checkWriter();
		if (fBufferIndex != 0)
			flush();
		out.close();
		// Clearing out is what makes checkWriter reject all later calls.
		out = null;
	}

	public void flush() throws IOException {
		checkWriter();
		if (fBufferIndex > 0) {
			out.write(fBuffer, 0, fBufferIndex);
			out.flush();
			fBufferIndex = 0;
		}
	}

	public void write(char[] cbuf, int off, int len) throws IOException {
		checkWriter();
		do {
			if (fBufferIndex == fBuffer.length)
				flush();
			// Example: with an 8-char buffer holding 6 chars and len 5, the first pass copies 2
			// and the next pass flushes, then copies the remaining 3.
			int toCopy = Math.min(len, fBuffer.length - fBufferIndex);
			System.arraycopy(cbuf, off, fBuffer, fBufferIndex, toCopy);
			off += toCopy;
			fBufferIndex  += toCopy;
			len -= toCopy;
		} while (len > 0);
	}

	public void write(int c) throws IOException {
		checkWriter();
		if (fBufferIndex == fBuffer.length)
			flush();
		fBuffer[fBufferIndex++] = (char)c;
	}
	
	public void write(String str, int off, int len) throws IOException {
		checkWriter();
		do {
			if (fBufferIndex == fBuffer.length)
				flush();
			int toCopy = Math.min(len, fBuffer.length - fBufferIndex);
			// getChars copies str positions off up to off + toCopy (exclusive) into the buffer at
			// fBufferIndex.
			str.getChars(off, off + toCopy, fBuffer, fBufferIndex);
			off += toCopy;
			fBufferIndex += toCopy;
			len -= toCopy;
		} while (len > 0);
	}

	private void checkWriter() throws IOException {
		if (out == null)
			throw new IOException("Writer may have been closed");
	}


}
