/*
 * Wraps an input stream and passes every byte read through a stateful byte transformer, so the
 * transformer advances once for each byte the stream delivers.
 */
package com.dorratra.util.io;

import com.dorratra.util.obfuscation.IStatefulByteTransformer;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A filter stream that transforms data on the way in */
public final class EncryptInputStream extends FilterInputStream
{
  private final IStatefulByteTransformer fDecryptor;
  
  public EncryptInputStream( InputStream pInputStream , 
                             IStatefulByteTransformer pStatefulByteTransformer )
  {
    super(pInputStream);
    fDecryptor = pStatefulByteTransformer;
  }
  
  /** Overrides FilterInputStream.read() */
  @Override
  public final int read() throws IOException
  {
    int rawRead = super.read();
    if (rawRead == -1)
    {
        return rawRead;
    }
    // The mask keeps transformed bytes in 0..255, so a transformed byte can never be mistaken for
    // the -1 end-of-stream value.
    return fDecryptor.transform((byte) rawRead)&0xFF;
  }

  @Override
  public int read(byte[] b) throws IOException
  {
    return read(b, 0, b.length);
  }
  
  @Override
  public int read(byte[] b,
          int off,
          int len)
          throws IOException
  {
    int result = super.read(b, off, len);
    if (result > 0)
    {
      // Only the bytes actually delivered are transformed; a result of -1 or 0 leaves the
      // transformer untouched.
      fDecryptor.transformInPlace(b, off, result);
    }
    return result;
  }
  
  @Override
  public long skip(long n)
          throws IOException
  {
    long num =  super.skip(n);
    for(int i =0; i < num; ++i)
    {
      // Skipped bytes are never read, so a dummy byte is fed once per skipped byte to keep the
      // transformer's position in step with the stream.
      fDecryptor.transform((byte) 0);
    }
    return num;
  }
}
