package com.dorratra.util.io;

import com.dorratra.wilyassert.Assertion;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * <P>
 * Use this buffer to read data from a stream (fillFromStream()) and then parse
 * out the messages. The method {@link #getInputStream()} returns an
 * InputStream, which provides the buffer's content (provided fillFromStream()
 * was called before).
 *<P>
 *The {@link CircularBuffer} is optimized for the case that fillFromStream() is 
 *only called once.  A tmp buffer is allocated if fillFromStream() must be called
 *a second time.
 */
public class CircularBuffer
{
  /**
   * Index rules: a non-negative fCurrentReadIndex is the fill position in fBuffer; a negative
   * value is minus the length of fTmpBuffer, meaning new data spilled into the tmp buffer.
   */
  private int fCurrentReadIndex;
  /**
   * fCurrentWriteIndex is where the input stream resumes consuming; the stream sets it negative
   * when it reads from fTmpBuffer, so compact() tells the cases apart by sign.
   */
  private int fCurrentWriteIndex;
  /**
   * Bytes held since the last compact(), counting any previous overflow; compact() resets it to
   * the new overflow count.
   */
  private int fNumBytesRead;

  // stores previous bytes that have wrapped around to the front of buffer
  private int fStartWriteIndex;
  private final CircularBufferInputStream fInputStream = new CircularBufferInputStream();
  
  private byte[] fBuffer; 

  // used if messages overlap in the circular buffer, so there can be a 
  // an external complete message
  private byte[] fTmpBuffer;

  // minimum buffer size
  private final int fMinBufferSize; 

  // current buffer size
  private int fBufferSize;

  /**
   * Counts compact() calls from 0 to 9; shrinking is only considered when it is 0, once per ten
   * cycles.
   */
  private int fSampleCycleCount;

  // used to calculate a rolling average of bytes read
  private int fRollingTotalNumBytesRead, fRollingMaxNumBytesRead; 

  /**
   * bufferSize is also the floor the buffer never shrinks below in compact(); a size of zero would
   * leave fillFromStream() unable to place data in fBuffer.
   */
  public CircularBuffer(int bufferSize)
  {
    fMinBufferSize = bufferSize;
    fBufferSize = bufferSize;
    fBuffer = new byte[fBufferSize];
  }

  /**
   * Returns the input stream over the last filled contents of this CircularBuffer
   */
  public InputStream getInputStream()
  {
    return fInputStream;
  }

  /**
   * <P>
   * Reads the data from a given InputStream into this buffer. 
   *<P>
   * Note, that this buffer is also used to store the previous messages, which were overflowing
   * the old buffer. Thus, the data is written to the array after the previous data.
   * @throws IOException
   */
  public synchronized void fillFromStream(InputStream inputStream) throws IOException
  {
    // Only what available() reports is read, so a stream reporting 0 adds nothing even if more
    // data is coming.
    int bytesToRead = inputStream.available();
    int currBufferSize = fBuffer.length;

    int bytesRead = 0;
    // A negative read index means data already spilled into fTmpBuffer, so new bytes must be
    // appended there instead of into fBuffer.
    if(fCurrentReadIndex >= 0)
    {
      // Computed once before the loop: true when the unread span already equals the whole buffer,
      // so no byte fits.
      boolean isCircularBufferFullFromOverflow = isCircularBufferFullFromOverflow(currBufferSize);
   
      int currentWriteIndex = fCurrentWriteIndex;
      int numberBytesPreviouslyRead = fNumBytesRead;
   
    	// Read Input into Buffer
      while(bytesRead < bytesToRead)
      {
        // Read into Circular Buffer
        if((bytesRead + numberBytesPreviouslyRead != currBufferSize) && (!isCircularBufferFullFromOverflow))
        {
          if(fCurrentReadIndex < currBufferSize)
          {
            // Read up to write pointer or buffer size
            if(currentWriteIndex > fCurrentReadIndex)
            {
              // Stops at the write index so bytes not yet consumed are never overwritten.
              int nbrBytesToRead = Math.min(currentWriteIndex - fCurrentReadIndex, bytesToRead-bytesRead);
              int nbrBytesRead = inputStream.read(fBuffer,fCurrentReadIndex,nbrBytesToRead);
              fCurrentReadIndex = fCurrentReadIndex + nbrBytesRead;
              bytesRead = bytesRead + nbrBytesRead;
            }// Read up to the end of buffer or until all the bytes have been read.
            else
            {
              int nbrBytesToRead = Math.min(currBufferSize - fCurrentReadIndex, bytesToRead-bytesRead);
              int nbrBytesRead = inputStream.read(fBuffer,fCurrentReadIndex,nbrBytesToRead);
              fCurrentReadIndex = fCurrentReadIndex + nbrBytesRead;
              bytesRead = bytesRead + nbrBytesRead;
            }
          }
          else
          {
            // Read from the start of the buffer
            int nbrBytesToRead = Math.min(currentWriteIndex,bytesToRead-bytesRead);
            // Wrapped to the front: filling may run only up to the write index. With write index
            // 0, nothing is read and the loop would not advance.
            int nbrBytesRead = inputStream.read(fBuffer,0,nbrBytesToRead);
            fCurrentReadIndex = nbrBytesRead;
            bytesRead = bytesRead + nbrBytesRead;
          }
        }
        else
        {
          // Read into Tmp Buffer
          int remainingBufferSize = (bytesToRead - bytesRead);
          int nbrBytesRead = 0;
          // The tmp buffer is sized to the remaining available() count; the negative read index
          // records that length for compact().
          fTmpBuffer = new byte[remainingBufferSize];
          // Reads until the tmp buffer is filled; if the stream ends early the tmp buffer is cut to
          // the bytes actually read.
          nbrBytesRead = readFully(inputStream,fTmpBuffer,0,remainingBufferSize);
          bytesRead = bytesRead + nbrBytesRead;
          if(nbrBytesRead < remainingBufferSize)
          {
            fTmpBuffer = Arrays.copyOf(fTmpBuffer,nbrBytesRead);
            bytesToRead = bytesRead;
          }
          fCurrentReadIndex = -fTmpBuffer.length;
        }
      }
    }
    else // when already using tmp buffer, a new tmp buffer must be created
    {
      // Grows the tmp buffer by copying the old contents and appending, so earlier overflow stays
      // ahead of new data.
      int remainingBufferSize = fTmpBuffer.length + bytesToRead;
      byte[] newTmpBuffer = new byte[remainingBufferSize];
      int oldTmpBufferSize = fTmpBuffer.length;
      System.arraycopy(fTmpBuffer,0,newTmpBuffer,0,oldTmpBufferSize);
      bytesRead = bytesRead + readFully(inputStream,newTmpBuffer,oldTmpBufferSize,newTmpBuffer.length-oldTmpBufferSize);
      fTmpBuffer = (bytesRead < bytesToRead) ? Arrays.copyOf(newTmpBuffer,oldTmpBufferSize + bytesRead) : newTmpBuffer;
      fCurrentReadIndex = -fTmpBuffer.length;
    }

    // Adds to the previous count, so a second fill before compact() accumulates.
    fNumBytesRead += bytesRead;
  }

  /**
   * Records where this message batch begins and resets the stream so it serves fNumBytesRead minus
   * the overflow bytes kept for the next round.
   */
  public synchronized void prepare(int numberOfOverflowBytes)
  {
    fStartWriteIndex = fCurrentWriteIndex;
    fInputStream.update(numberOfOverflowBytes);
  }

  /**
   * Updates the bytes in the circular buffer after reading a valid message.
   *<P>
   * Used the current read index and write index to set up the next read if all the 
   * data has not been processed.
   *<P>
   * Possible scenarios:
   *<UL>
   *<li>Circular Buffer full
   *<li>Circular Buffer empty
   *<li>Write index in circular buffer and read pointer in circular buffer
   *<li>Write index in circular buffer and read index in tmp buffer
   *<li>Write index in tmp buffer and read index in circular buffer
   *<li>Write index and read index in tmp buffer
   *</UL>
   */
  public synchronized void compact()
  {
    // Provide Helpful Pointers
    int startWriteIndex = fStartWriteIndex;
    int currBufferSize = fBuffer.length;
    int nbrOfOverflowBytes = 0;

    // Both indexes inside fBuffer: leftover bytes already sit in the circular buffer and only need
    // counting.
    if((fCurrentReadIndex > 0) && (fCurrentWriteIndex >= 0))
    {
      // Fill the Buffer

      // Derived Read/Write statistics
      if(fCurrentReadIndex >= fCurrentWriteIndex)
      {
        nbrOfOverflowBytes = fCurrentReadIndex - fCurrentWriteIndex;
      }
      else
      {
        // Wrapped case: e.g. size 100, write 90, read 20 gives 10 + 20 = 30 leftover bytes.
        nbrOfOverflowBytes = (currBufferSize - fCurrentWriteIndex) + fCurrentReadIndex;
      }
      
      Assertion.wilyAssert(fTmpBuffer == null,"There should be no tmp buffer.");

      // Shrinks only with no leftover bytes to keep, once per sample cycle, when the recent peak
      // exceeds the minimum but is under 75% of the current size. Example: size 1000, peak 600
      // becomes a 600-byte buffer.
      if((fSampleCycleCount == 0) && (nbrOfOverflowBytes == 0) && (fRollingMaxNumBytesRead > fMinBufferSize) && (currBufferSize * .75 > fRollingMaxNumBytesRead))
      {
        int newBufferSize = fRollingMaxNumBytesRead;
        fBuffer = new byte[newBufferSize];
        fCurrentWriteIndex = 0;
        fCurrentReadIndex = 0;
      }

    }
    else if((fCurrentReadIndex < 0) && (fCurrentWriteIndex < 0))
    {
      // Read from External Buffer
      nbrOfOverflowBytes = -(fCurrentReadIndex - fCurrentWriteIndex);
      int newBufferSize = 0;

      // Shrink back toward the minimum (or recent peak) when an oversized buffer holds a small
      // remainder; grow when the remainder is too big; otherwise keep at least the current size.
      if(currBufferSize > fMinBufferSize && nbrOfOverflowBytes <= fMinBufferSize)
      {
        newBufferSize = Math.max(fMinBufferSize, fRollingMaxNumBytesRead);
      }
      else if(nbrOfOverflowBytes > currBufferSize)
      {
        newBufferSize = Math.max(nbrOfOverflowBytes, fRollingMaxNumBytesRead);
      }
      else
      {
        newBufferSize = Math.max(fRollingMaxNumBytesRead, currBufferSize);
      }

      if(newBufferSize != currBufferSize)
      {
        fBuffer =  new byte[newBufferSize];
      }
     
      // Moves the leftover tail to the front so the next fill appends after it.
      System.arraycopy(fTmpBuffer,(-fCurrentWriteIndex),fBuffer,0,nbrOfOverflowBytes);
      fTmpBuffer = null;
      
      fCurrentWriteIndex = 0;
      fCurrentReadIndex = nbrOfOverflowBytes;
    }
    else if((fCurrentReadIndex < 0) && (fCurrentWriteIndex >= 0))
    {
      // Partial Message spanning buffers
      boolean startIndexIsAtBeginning = false;
      boolean nothingConsumed = (fInputStream.fNumBytesWritten == 0);
      // Write index advanced past the batch start (or nothing consumed yet), so leftovers run from
      // the write index to the end, then optionally the wrapped front part up to the batch start,
      // then the whole tmp buffer.
      if(startWriteIndex < fCurrentWriteIndex || nothingConsumed)
      {
        // Subtracting the negative read index adds the tmp buffer length: e.g. size 100, write 80,
        // tmp 30 gives 20 + 30 = 50.
        nbrOfOverflowBytes = (currBufferSize - fCurrentWriteIndex) - fCurrentReadIndex;
        if(startWriteIndex > 0)
        {
          startIndexIsAtBeginning = true;
          nbrOfOverflowBytes += startWriteIndex;
        }
      }
      else
      {
        // Write index wrapped behind the batch start: leftovers are the bytes between them plus
        // the tmp buffer.
        nbrOfOverflowBytes = (startWriteIndex-fCurrentWriteIndex) - fCurrentReadIndex;
      }

      // Select what the greatest of the rolling max, new buffer size, and circular buffer will be
      int newBufferSize = Math.max(fRollingMaxNumBytesRead, Math.max(nbrOfOverflowBytes,fMinBufferSize));
      byte[] newBuffer = new byte[newBufferSize];

      // Determine how the buffers should be copied
      if(startWriteIndex < fCurrentWriteIndex || nothingConsumed)
      {
        // Copy from currWriteIndex -> buffer.length
        int bufferSize = (currBufferSize - fCurrentWriteIndex);
        int offset = fCurrentWriteIndex;
        int srcBeginIndex = 0;
        System.arraycopy(fBuffer,offset,newBuffer,srcBeginIndex,bufferSize);

        // Copy from 0 -> previous position of startIndex
        srcBeginIndex = bufferSize;
        offset = 0;
        bufferSize = startWriteIndex;
        // The wrapped front segment is copied only when the batch started after index 0.
        if(startIndexIsAtBeginning)
        {
          System.arraycopy(fBuffer,offset,newBuffer,srcBeginIndex,bufferSize);
          srcBeginIndex+=bufferSize;
        }
        // Copy from tmp_buff (len=currreadIndex) -> end
        bufferSize = -fCurrentReadIndex;
        offset = 0;
        System.arraycopy(fTmpBuffer,offset,newBuffer,srcBeginIndex,bufferSize);
      }
      else
      {
        // Copy from currWriteIndex -> buffer.length
        int bufferSize = startWriteIndex - fCurrentWriteIndex;
        int offset = fCurrentWriteIndex;
        int srcBeginIndex = 0;
        System.arraycopy(fBuffer,offset,newBuffer,srcBeginIndex,bufferSize);

        // Copy from tmp_buff (len=currreadIndex) -> end
        srcBeginIndex = bufferSize;
        bufferSize = -fCurrentReadIndex;
        offset = 0;
        System.arraycopy(fTmpBuffer,offset,newBuffer,srcBeginIndex,bufferSize);
      }

      // Reset Index Pointers
      fTmpBuffer = null;
      fBuffer = newBuffer;
      fCurrentWriteIndex = 0;
      fCurrentReadIndex = nbrOfOverflowBytes;
    }
    else
    {
      // Write index in the tmp buffer while the read index is in fBuffer cannot arise from the
      // fill order; the assertion reports the indexes.
      Assertion.wilyAssert(false,"read index cannot be in the circular buffer when write index is in the tmp buffer: "+"fCurrentReadIndex="+fCurrentReadIndex+", "+"fCurrentWriteIndex="+fCurrentWriteIndex);
    }

    // Samples the total before it is replaced by the overflow count carried to the next cycle.
    sampleNumBytesRead(fNumBytesRead);
    fNumBytesRead = nbrOfOverflowBytes;
  }

  /**
   * Formats a string containing the state of this buffer, for debugging purposes.
   * 
   * @param nbrMsgs
   *          The number of messages contained in the buffer.
   * @param nbrOfOverflowBytes
   *          The number of overflow bytes.
   */
  public synchronized String dumpBufferState(int nbrMsgs, int nbrOfOverflowBytes)
  {
    final int DUMP_BUFFER_INITIAL_SIZE = 180;
    final StringBuilder buffer = new StringBuilder(DUMP_BUFFER_INITIAL_SIZE);
    synchronized(buffer)
    {
      buffer.append("Buffer size=").append(fBuffer.length); 

      if(fTmpBuffer == null)
      { 
        buffer.append(", Tmp Buffer is null");
      }
      else
      {
        buffer.append(", Tmp Buffer size=").append(fTmpBuffer.length);
      }
      buffer.append(", Current Write Index=").append(fCurrentWriteIndex);
      buffer.append(", Current Read Index=").append(fCurrentReadIndex);
      buffer.append(", Number of Bytes Read=").append(fNumBytesRead);                  
      buffer.append(", Number of Messages=").append(nbrMsgs);
      buffer.append(", Number of Overflow Bytes=").append(nbrOfOverflowBytes);
    }
    return buffer.toString();
  }

  /**
   * Determines if the buffer is read Full
   * 
   * @param currBufferSize
   *          The current size of the buffer
   * @return Whether the buffer is full or not
   */
  private boolean isCircularBufferFullFromOverflow(int currBufferSize)
  {
    // Unread span between the indexes; equal to the buffer length means the buffer is full.
    int nbrOverFlowBytes  = Math.abs(fCurrentReadIndex-fCurrentWriteIndex);
    if(nbrOverFlowBytes == currBufferSize)
    {
      return true;
    }
    return false;
  }

  /**
   * Reads up to length bytes into buffer at offset, stopping early only at end of stream.
   */
  private static int readFully(InputStream inputStream, byte[] buffer, int offset, int length) throws IOException
  {
    int total = 0;
    while(total < length)
    {
      int n = inputStream.read(buffer, offset + total, length - total);
      if(n < 0)
      {
        break;
      }
      total += n;
    }
    return total;
  }

  /**
   * Keeps fRollingMaxNumBytesRead as the larger of the latest sample and, every tenth call, the
   * mean of the previous ten samples. Example: totals summing to 5000 over ten calls reset it to
   * 500 before the new sample is compared.
   */
  private void sampleNumBytesRead(int currNumberBytesRead)
  {
    // The tenth call computes the average before adding its own sample, so that sample counts
    // toward the next window.
    if(++fSampleCycleCount == 10)
    {
      fRollingMaxNumBytesRead = fRollingTotalNumBytesRead/10;
      fRollingTotalNumBytesRead = 0;
      fSampleCycleCount = 0;
    }

    fRollingTotalNumBytesRead += currNumberBytesRead;
    fRollingMaxNumBytesRead = Math.max(currNumberBytesRead, fRollingMaxNumBytesRead);
  }
  
  /** This class is an inputstream to the CircularBuffer */
  public class CircularBufferInputStream extends InputStream
  {  
    private int fNumBytesToWrite;
    private int fNumBytesWritten;
    private int fCurrBufferSize;
    
    public void update(int nbrOfOverflowBytes)
    {
      // Captures the buffer length at prepare() time, which decides when reading switches to the
      // tmp buffer.
      fCurrBufferSize = fBuffer.length;
      fNumBytesToWrite = fNumBytesRead - nbrOfOverflowBytes;
      fNumBytesWritten = 0;
    }
    
    @Override
    public int read() throws IOException
    {
      int returnValue = -1;
      if(fNumBytesWritten < fNumBytesToWrite)
      {
        // The first fCurrBufferSize bytes come from fBuffer; later bytes come from fTmpBuffer.
        if(fNumBytesWritten < fCurrBufferSize) 
        {
          // Read from Circular Buffer
          if(fCurrentWriteIndex == fCurrBufferSize)
          {
            fCurrentWriteIndex = 0;
          }
          fNumBytesWritten++;
          returnValue = fBuffer[fCurrentWriteIndex++] & 0xFF; // mask lower byte, Calling code
          // expects unsigned byte
        }
        else // Read from TmpBuffer
        {
          // Stores minus the tmp offset in the write index so compact() sees a negative index; the
          // post-decrement leaves it one further in, matching the next byte.
          fCurrentWriteIndex = -(fNumBytesWritten-fCurrBufferSize); 
          fNumBytesWritten++;
          returnValue = fTmpBuffer[-fCurrentWriteIndex--] & 0xFF; // mask lower byte,
        }
      }
      return returnValue;
    }

    @Override
    public int available() throws IOException
    {
      // Counts only bytes left in this batch; overflow bytes held back by prepare() are excluded.
      int returnValue = fNumBytesToWrite - fNumBytesWritten;
      return returnValue;
    }

  }
  
}
