package com.dorratra.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream to its end; neither stream is closed.
 */
public final class StreamCopier
{
	private static final int kBufferSize = 8192;

	private StreamCopier()
	{
	}

	public static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[kBufferSize];
		int n;
		while((n = in.read(buffer)) != -1)
		{
			out.write(buffer,0,n);
		}
	}
}
