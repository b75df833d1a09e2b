package com.dorratra.util.bit;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Stack of bit fields packed low bit first into m_blob. A cursor is a bit count from the start of
 * m_blob, and reads run downward from it.
 */
public final  class SimpleBitStack
    extends     BitStackCollection
    implements  Serializable
{
    protected   long []   m_blob;
    
    
    /**
     * Number of bits pushed so far, counted from bit 0 of m_blob[0]; bit n lives in m_blob[n >>>
     * 6] at position n & 63.
     */
    private     long        m_stackTop;
    
    /***
     ***  The 'bottom' of this sectioned stack, as an index into m_blob.
     ***  This gives us the "floor" of a sub-stack.
     ***/
    private     int         m_bottomIdx;
    
    

    /***************************************************************************
     **** Initialization
     ***************************************************************************
     **/
    public SimpleBitStack(int len)
    {
        // Java zero-fills the new array, which pushLong relies on because it only ORs bits in.
        m_blob		= new long[len]; 
        m_stackTop	= 0;
    }
    
    /***
     ***  Used to re-instantiate an existing stack.
     ***/
    public SimpleBitStack(long [] blob, int blobLength)
    {
        // The array is used as given, so later pushes write into the caller's array. The last used
        // slot holds the bit top, matching getStackCopy.
        m_blob      = blob;        
        m_stackTop  = m_blob[blobLength - 1];
    }
    
    
    /***************************************************************************
     **** Operations defined by our parent BitStackCollection.
     ***************************************************************************
     **/    
    public final void setCursorToStack(int stackID, final long [] readerCursor)
    {
        // stackID is ignored; this class holds a single stack.
        readerCursor[0] = m_stackTop;
    }
    
    /***
     ***  We always return 0
     ***  The cursor contains the absolute position in the 'blob' stack.
     ***  This will only work for the SimpleBitStack.
     ***/ 
    public final int getCursorStack(final long [] readerCursor)
    {
        return 0;        
    }    
    
    public final boolean atStackBottom(final long readerCursor0)
    {
        if(readerCursor0 == 0)
    	{
    		return true;
    	}
    	return false;
    } 
    
   
    /***
     ***  Alter the existing stack to compensate for anything
     ***  that happened in the sub stack.
     ***/
    public final void alterStack(long newTop, long newStackBottom)
    {
    	m_stackTop  = newTop;   
        // Keeps only the long index; the low 6 bits of the bottom position are dropped, so 70
        // becomes index 1.
        m_bottomIdx = (int)(newStackBottom >>> 6);
    }
    
    public final long [] getCursor()
    {
        final long [] readerCursor = new long[1];
        
        readerCursor[0] = m_stackTop;
        return readerCursor;
    }    
        
    public final void setCursorToTop(final long [] readerCursor)
    {
        readerCursor[0] = m_stackTop;       
    }
    
    /**
     * value must have no bits set at or above numBits, and the bits above m_stackTop must still be
     * zero, because both are ORed into place.
     */
    public final void pushLong(int numBits, long value, int stackID)
    {
    	// Get used portion of top qword
        int bitIdx = (int)(m_stackTop >>> 6);
        int ofs = (int)(m_stackTop & 63);
        
        m_blob[bitIdx] |= (value << ofs);
        
        ofs = 64 - ofs;
        
        // Spill into the next long. With top 60 and 10 bits, 4 bits fill positions 60..63 and
        // value >>> 4 fills bits 0..5 of m_blob[1]; the top becomes 70.
        if(numBits > ofs)
        {
        	// Overflow
        	m_blob[bitIdx + 1] |= (value >>> ofs);
        }
        
        m_stackTop += numBits;  
    }
    
    /***
     ***  Optimized reader that doesn't have any function calls.
     ***/
    public final long readLong(int numBits, final long [] readerCursor) throws ArrayIndexOutOfBoundsException
    {
        // Reads the numBits bits just below the cursor and moves the cursor down by numBits.
        long cursor0 = readerCursor[0]; // local copy
              
    	if(cursor0 < numBits)
    	{
    		throw new ArrayIndexOutOfBoundsException();
    	}
        
        int idx    = (int) ((cursor0 - 1) >>> 6);
        // Number of valid bits in m_blob[idx], from 1 to 64.
        int unUsed = (int) ((cursor0 - 1) & 63) + 1;
        
        int shift2Drop = unUsed - numBits;  // This is negative when we need the next long.
        
        // Shift up
        unUsed = 64 - unUsed;
        
        // The left shift clears bits above the cursor; the right shift by 64 - numBits then leaves
        // numBits bits. With cursor 70 and 10 bits, m_blob[1] bits 0..5 land in bits 4..9 and the
        // top 4 bits of m_blob[0] fill bits 0..3.
        long retValue = m_blob[idx] << unUsed;
        
        // Drop the shift already applied + unUsed bits
        unUsed += shift2Drop;
        
        retValue = retValue >>> unUsed;
        
        // Handle case where we need additional bits.
        if(shift2Drop < 0)
        {
            retValue |= (m_blob[idx-1] >>> (64 + shift2Drop));        
        }
               
        cursor0 -= numBits;        
        readerCursor[0] = cursor0; 
              
        return retValue;
    }

    /***************************************************************************
     **** UnPacking Algorithms.
     ***************************************************************************
     **/
    
    /***
     ***  Unpacks an Elias Delta value. See interface definition for details.
     ***  It's a bit esoteric.
     *** 
     ***  When packed with zero, a zero-length prefix decodes to zero or one.
     ***/
    public final long unpackEliasDelta(boolean packedWithZero, final long [] readerCursor) throws ArrayIndexOutOfBoundsException
    {
        // Decodes backward from the cursor: a run of zeros, a length field of one more bit than
        // the run, then the value without its leading 1.
        long    cursor0 = readerCursor[0]; // local copy  
    	int     idx     = (int)cursor0 & 63;    	
    	long    value;
        
    	// Split the cursor into the index of the long and the bit offset within it.
    	int realIdx = (int)(cursor0 >>> 6);    	    
    	
    	// No bits available to read from the previous long.
    	if(idx == 0)    	    	
    	{
    	    // The cursor is on a long boundary, so every bit available is in the previous long.
    	    realIdx--; 	    	
    	    idx = 64;
    	}
    	    	
    	// Puts the bit just below the cursor into the sign bit, so value >= 0 means that bit is
    	// zero.
    	value = (m_blob[realIdx] << (64 - idx));
    	
    	// Scan for 1 starting at endLong 
    	int unaryLen = idx;
    	
    	while(value >= 0 && idx >= 0)
    	{    		
    		idx--;
    		value = value << 1;  		
    	}

    	if(value >= 0)
    	{
    	    realIdx--;    	        	    
    		value = m_blob[realIdx];
    		idx   = 64;
    		
    		unaryLen += idx;

            while(value >= 0 && idx >= 0)
            {               
                idx--;
                value = value << 1;        
            }    	    	    	    	
    	} 
    	
    	// In the common case this is the number of zeros skipped, and idx counts the bits left in
    	// this long, starting at the 1.
    	unaryLen -= idx;
    	
    	// A zero-length unary prefix means the value is one (or zero when packed with zero).
    	if(unaryLen == 0)
    	{    		
            idx--;	    	    
    		if(packedWithZero == true)
    		{ 		    
                value = value << 1;
                
                // Point cursor to next long if needed.
                if(idx == 0)
                {
                    realIdx--;       		
                    value = m_blob[realIdx];
                    idx = 64;
                }
                
                idx--;
    			
    			// This decode was packed with zero, so the
    			// next bit tells whether this is a zero or one.  		   			
    			if(value >= 0)
    			{ 		   			    
        	        readerCursor[0] = ((long)realIdx << 6) | idx; 
    				return 0;
    			}	    	    
    		}
    	    
    	    // Save last bit read to cursor and return value to top of stack
    	    readerCursor[0] = ((long)realIdx << 6) | idx; 	    
    		return 1;    		
    	}

    	// The length field spans the zero run plus one, starting at the 1; "00101" gives unaryLen
    	// 3 and a length of 5.
    	unaryLen++;
    		    	
    	// Read the length of the value; it can never be zero.
    	int numIBits = (int)(value >>> (64 - unaryLen));
       	
    	// Next, we reposition to discard the last 
    	// unary code word.
		if(unaryLen <= idx)
		{ 
		    idx   -= unaryLen;
			value  = value << unaryLen;
		}
		else
		{
			// Deal with cross-qword issues.
			// We must drop whatever is left.
			int overFlow = unaryLen - idx;				
			
			// Next value
			realIdx--;				

			// The left shift filled the low overFlow bits of numIBits with zeros; the top bits of
			// the previous long supply them.
			value   = m_blob[realIdx];
			idx     = 64;
			
	    	// Now cursor points to the next long if necessary.			
		    idx	     -= overFlow; 
		    numIBits |= (int)(value >>> (64 - overFlow));
		    value     = value << overFlow;
		}
		
		// The leading 1 of the value is implicit. A run of at least one zero makes the length at
		// least 2, so numIBits is at least 1 and no shift below reaches 64.
		numIBits--;
		
    	// Most of the time, the scan for unary is enough for an initial
    	// returnLong but we might need to shift bits
		// and get more data.
		// Read data from Long
        long valueToReturn = (value >>> (64 - numIBits));
                
        // Now save position.
        idx -= numIBits;
        	       	
    	// Handle overflow bits.
        if(idx < 0)
        { 
            // The low bits of valueToReturn were zero-filled by the shift and are taken from the
            // top of the previous long.
            idx += 64;	            
            // Shift bits from NEXT long and
            // logical OR.
            realIdx--;
            valueToReturn |= (m_blob[realIdx] >>> idx);
        }    
              
        // Now save position.
	    readerCursor[0] = ((long)realIdx << 6) | idx;
        
	
        // Ok, now have all info we need to build the final value.
        // To get the actual bits we need to read here,
        // simple set bit 'num Bits' to a one and all zeros
        // above it.
        long    returnLong = (1L << numIBits) | valueToReturn;
        
    	// With length 5 and bits "0110", the result is 1 << 4 | 6 = 22.
    	return returnLong;    			
    } 
    
    
    
    
    /***************************************************************************
     **** Fetchers, setters, and other miscellaneous api's
     ***************************************************************************
     **/
    protected final long [] getStackCopy()
    {
    	// One extra slot carries m_stackTop, which the (blob, blobLength) constructor reads back
    	// from the last slot.
    	long [] copyBlob = new long[m_blob.length + 1];
    	
    	System.arraycopy(m_blob, 0, copyBlob, 0, m_blob.length);
    	
    	copyBlob[m_blob.length] = m_stackTop;  		
    
    	return copyBlob;
    }
    
    
    /***
     ***  Used for Serialization.
     ***/
    public void writeObject(ObjectOutputStream out) throws IOException
    {
        // Bit top relative to the bottom long, so the stream starts at index 0 when read back.
        out.writeLong(m_stackTop - (m_bottomIdx << 6));
    	
        // Make sure we only write out the part of the 
        // stack we need.
    	
        for(int i = (int)(m_stackTop >>> 6); i >= m_bottomIdx; i--)
        {
        	out.writeLong(i < m_blob.length ? m_blob[i] : 0L);
        }
    }
    
    /***
     ***  Used for Serialization.
     ***/    
    public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        m_stackTop          = in.readLong();
        
        int dataLen         = (int)(m_stackTop >>> 6);
        
        m_blob         = new long[dataLen + 1];
        
        // Longs arrive highest index first, so they are filled from dataLen down to 0.
        for(int i = dataLen; i >= 0; i--)
        {
        	m_blob[i] = in.readLong();
        }
    } 
}
