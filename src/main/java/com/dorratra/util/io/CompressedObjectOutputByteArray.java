/*
 * Serializes objects into an in-memory gzip byte array. Writes to the ObjectOutput pass through a
 * buffer and a gzip stream set to the fastest deflate level, then land in the byte store whose
 * contents getData copies out. Call close before getData to get a complete gzip stream with its
 * trailer.
 */
package com.dorratra.util.io;

import com.dorratra.util.exception.UnexpectedExceptionError;

import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

public class CompressedObjectOutputByteArray
{
  private ObjectOutputStream fOut;
  
  private NonSyncByteArrayOutputStream fByteOut; 
  
  public CompressedObjectOutputByteArray()
  {
    try
    {  
      fByteOut = new NonSyncByteArrayOutputStream();
      GZIPOutputStream gzipOutput = new GZIPOutputStream(fByteOut)
      {{
         // Runs in an instance initializer of an anonymous subclass, because that is where the
         // protected deflater field can be reached.
         def.setLevel(Deflater.BEST_SPEED);
      }}; 
      
      final NonSyncBufferedOutputStream bufferedOut = new NonSyncBufferedOutputStream(gzipOutput);
      fOut = new ObjectOutputStream(bufferedOut); 
    }
    catch (IOException e)
    {
      throw new UnexpectedExceptionError(e);
    }
  }
  
  public ObjectOutput getObjectOutput()
  {
    return fOut;
  }
  
  public byte[] getData()
  {
    return fByteOut.toByteArray();
  }
  
  public void flush() throws IOException
  {
    fOut.flush();
  }
  
  public void close() throws IOException
  {
    fOut.close();
  }
  

}
