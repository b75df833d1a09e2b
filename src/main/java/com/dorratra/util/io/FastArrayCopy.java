package com.dorratra.util.io;

/**
 * A class which maintains methods which are tuned for the faster 
 * array copies of byte[], on specific platforms/vm combinations.<BR>
 * <B>Application engineers note:</B>System.arraycopy() will suffice
 * for most purposes. This class represents and attempt to speedup a 
 * very specific operation.
 */
 public final class FastArrayCopy
{
  /**
   * Copies data from source to dest, tuned to the fastest
   * technique given typical live data lengths.
   * 
   * @param source byte[]. Original data to be copied
   * @param sourceOffset int in source to begin copying at
   * @param dest byte[], currently of sufficient size
   * @param destOffset int in dest to begin write at
   * @param len int bytes to copy
   */
  public static final void copy(final byte[] source,final int sourceOffset,final byte[] dest,final int destOffset,final int len)
  {
    // Always uses the 16-byte threshold; copy8 and copyLoop are only exercised by the timing test.
    copy16(source, sourceOffset, dest, destOffset, len );
  }
  
  /**
   * Up to 16 bytes are copied by an unrolled fall-through switch; longer copies go to
   * System.arraycopy. Length 0 copies nothing, and source and destination regions should not
   * overlap.
   */
  private static final void copy16(final byte[] source,int sourceOffset,final byte[] dest,int destOffset,final int len)
  {
    if(len <= 16)
    {      
    // unrolled forward copy, entering at the case for len
    switch(len)
    {
      case 16: dest[destOffset++] = source[sourceOffset++];
      case 15: dest[destOffset++] = source[sourceOffset++];
      case 14: dest[destOffset++] = source[sourceOffset++];
      case 13: dest[destOffset++] = source[sourceOffset++];
      case 12: dest[destOffset++] = source[sourceOffset++];
      case 11: dest[destOffset++] = source[sourceOffset++];
      case 10: dest[destOffset++] = source[sourceOffset++];
      case 9: dest[destOffset++] = source[sourceOffset++];
      case 8: dest[destOffset++] = source[sourceOffset++];
      case 7: dest[destOffset++] = source[sourceOffset++];
      case 6: dest[destOffset++] = source[sourceOffset++];
      case 5: dest[destOffset++] = source[sourceOffset++];
      case 4: dest[destOffset++] = source[sourceOffset++];
      case 3: dest[destOffset++] = source[sourceOffset++];
      case 2: dest[destOffset++] = source[sourceOffset++];
      case 1: dest[destOffset++] = source[sourceOffset++];
    }
    }
    else
    {
     System.arraycopy(source,sourceOffset,dest,destOffset,len);
    }
  }
  private static final void copy8(final byte[] source,int sourceOffset,final byte[] dest,int destOffset,final int len)
  {
    if(len <= 8)
    {      
    // unrolled forward copy, entering at the case for len
    switch(len)
    {
      case 8: dest[destOffset++] = source[sourceOffset++];
      case 7: dest[destOffset++] = source[sourceOffset++];
      case 6: dest[destOffset++] = source[sourceOffset++];
      case 5: dest[destOffset++] = source[sourceOffset++];
      case 4: dest[destOffset++] = source[sourceOffset++];
      case 3: dest[destOffset++] = source[sourceOffset++];
      case 2: dest[destOffset++] = source[sourceOffset++];
      case 1: dest[destOffset++] = source[sourceOffset++];
    }
    }
    else
    {
     System.arraycopy(source,sourceOffset,dest,destOffset,len);
    }
  }
  
  private static final void copyLoop(final byte[] source,int sourceOffset,final byte[] dest,int destOffset,int len)
  {
    while (len-- > 0)
    {
      dest[destOffset++] = source[sourceOffset++];
    }
  }
  
  /**
   * Times 2,000,000 copies of size bytes per method and prints the elapsed milliseconds; buffers
   * are zero-filled since only speed is measured.
   */
  private static void test(final int size)
  {    
    final byte[] buffer = new byte[size];
    final byte[] buffer2 = new byte[size];
    
    long startTime = System.currentTimeMillis();
    for(int i = 0; i < 2000000; ++i)
    {
      FastArrayCopy.copy(buffer, 0, buffer2, 0, size);
    }
    long time = System.currentTimeMillis() - startTime;
    System.out.println("Copy of Size: "+size+", Time(ms): "+time);
    
    startTime = System.currentTimeMillis();
    for(int i = 0; i < 2000000; ++i)
    {
      FastArrayCopy.copy8(buffer, 0, buffer2, 0, size);
    }
    time = System.currentTimeMillis() - startTime;
    System.out.println("Copy8 of Size: "+size+", Time(ms): "+time);
    
    startTime = System.currentTimeMillis();
    for(int i = 0; i < 2000000; ++i)
    {
      FastArrayCopy.copy16(buffer, 0, buffer2, 0, size);
    }
    time = System.currentTimeMillis() - startTime;
    System.out.println("Copy16 of Size: "+size+", Time(ms): "+time);
    
    startTime = System.currentTimeMillis();
    for(int i = 0; i < 2000000; ++i)
    {
      System.arraycopy(buffer, 0, buffer2, 0, size);
    }
    time = System.currentTimeMillis() - startTime;
    System.out.println("System.arraycopy of Size: "+size+", Time(ms): "+time);
    
    startTime = System.currentTimeMillis();
    for(int i = 0; i < 2000000; ++i)
    {
      FastArrayCopy.copyLoop(buffer, 0, buffer2, 0, size);
    }
    time = System.currentTimeMillis() - startTime;
    System.out.println("Loop of Size: "+size+", Time(ms): "+time);
    System.out.println();
  
  }
  
  /**
   * Benchmark entry point covering sizes below, at and above the 8 and 16 byte thresholds.
   */
  public static void main(String[] args)
  {
    FastArrayCopy.test(1);
    FastArrayCopy.test(4);
    FastArrayCopy.test(8);
    FastArrayCopy.test(16);
    FastArrayCopy.test(32);
    FastArrayCopy.test(2048);
  }
}
