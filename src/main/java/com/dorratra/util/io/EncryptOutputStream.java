/*
 * Wraps an output stream and passes each written byte through a stateful byte transformer before
 * forwarding it. Array writes are copied into a reusable scratch array first, so the caller's
 * array is never modified.
 */
package com.dorratra.util.io;

import com.dorratra.util.obfuscation.IStatefulByteTransformer;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** A filter stream that transforms data on the way out */
public final class EncryptOutputStream extends FilterOutputStream
{
  private final IStatefulByteTransformer fEncryptor;
  private byte[] fTempOutBuffer;
  
  public EncryptOutputStream( OutputStream pOutputStream , 
                              IStatefulByteTransformer pStatefulByteTransformer )
  {
    super(pOutputStream);
    fEncryptor = pStatefulByteTransformer;  
    // This single scratch array is reused by every array write, so one instance must not be
    // written from several threads at once.
    fTempOutBuffer = new byte[32768];
  }
  
  /** Overrides FilterOutputStream.write(int) */
  @Override
  public final void write(int b) throws IOException
  {
    out.write(fEncryptor.transform((byte) b));
  }

  @Override
  public void write(byte[] b) throws IOException
  {
    write(b, 0, b.length);
  }

  @Override
  public void write(byte[] b,
          int off,
          int len)
          throws IOException
  {
    // Writes larger than the temp buffer are transformed byte by byte
    if( len > fTempOutBuffer.length)
    {
      // Too big for the scratch array, so each byte goes to the underlying stream one at a time;
      // for example, len 40000 becomes 40000 single-byte writes.
      for(int i = 0; i < len; ++i)
      {
        out.write(fEncryptor.transform(b[off++]));
      }
    }
    else
    {
      // The copy comes first so that transformInPlace changes the scratch array, not the caller's
      // data.
      FastArrayCopy.copy(b, off, fTempOutBuffer, 0, len);
      fEncryptor.transformInPlace(fTempOutBuffer, 0, len);
      out.write(fTempOutBuffer, 0, len);
    }
  }
   
}
