/*
 * Builds text in a growable char array in which only the first length slots hold live characters
 * and the rest is spare capacity. Each method that writes calls ensureCapacity first, and that
 * call copies the live prefix into a larger array when needed. toString copies that prefix into a
 * new String. The append, replace and setString methods return the builder so calls can be
 * chained.
 */
package com.dorratra.util;

import java.util.Arrays;

/**
 * An ultra-lightweight version of java.lang.StringBuilder, offering only a
 * small subset of its functionality.  Note that this class is not synchronized.
 */

public final class WilyStringBuilder
{
    /**
     * Default spare room; the String constructor also adds it on top of the string's length.
     */
    private static final int DEFAULT_CAPACITY = 16;
    private static final int NOT_FOUND = -1;   
    
    /**
     * Slots from length upward are spare and can still hold leftover characters after a shrinking
     * setLength.
     */
    private char[] contents;
    private int length = 0;
    
    public WilyStringBuilder() 
    {  
        this(DEFAULT_CAPACITY);  
    }  
    
    public WilyStringBuilder(int capacity) 
    {  
        contents = new char[capacity];  
    }  
   
    public WilyStringBuilder(String str)  
    {  
        this.length = str.length();
        // A 5-character string gets capacity 21, so the first few appends do not reallocate.
        contents = new char[length + DEFAULT_CAPACITY];
        str.getChars(0, length, contents, 0);
    }  
   
    public int capacity()  
    {  
        return contents.length;
    }  
          
    public WilyStringBuilder append(String str)  
    {  
        // A null argument appends the four characters "null", as java.lang.StringBuilder does.
        String stringToAppend = (str == null) ? "null" : str;
        int nCharsToAppend = stringToAppend.length();
        int newLength = this.length + nCharsToAppend;
        ensureCapacity(newLength);
        stringToAppend.getChars(0, nCharsToAppend, contents, this.length);
        this.length = newLength;
        return this;  
    } 
    
    public WilyStringBuilder append(char c)  
    {  
        ensureCapacity(this.length + 1);
        contents[this.length++] = c;
        return this;  
    } 
    
    /** 
     * Appends the decimal string representation of the given int.
     */
    
    public WilyStringBuilder append(int i) 
    {  
        return append(String.valueOf(i));
    } 
    
    public WilyStringBuilder replace(int start,int end, String str)  
    {  
        if (start < 0)
        {
            throw new StringIndexOutOfBoundsException("start < 0");
        }
        if (start > end)
        {
            throw new StringIndexOutOfBoundsException("start > end");
        }
        if (start > this.length)
        {
            throw new StringIndexOutOfBoundsException("start > length()");
        }
        
        int nCharsToInsert = str.length();
        // An end past the current length is clamped, so replace(2, 99, s) on a 5-character buffer
        // removes indices 2 to 4.
        int realEnd = Math.min(this.length, end);
        int nCharsToRemove = realEnd - start;
        
        int lengthChange = (-nCharsToRemove + nCharsToInsert);
        int newLength = this.length + lengthChange;
        // Grow before shifting, because the tail may move right beyond the old array end.
        ensureCapacity(newLength);
        
        if (lengthChange != 0)
        {
            // The tail after realEnd moves to start + nCharsToInsert, and System.arraycopy handles
            // the overlap in either direction; for "abcdef", replace(1, 3, "XYZW") moves "def"
            // from index 3 to 5, giving "aXYZWdef".
            int nCharsToMove = this.length - realEnd;
            if (nCharsToMove > 0)
            {
                System.arraycopy(contents,
                                 realEnd,
                                 contents,
                                 start + nCharsToInsert,
                                 nCharsToMove);
            }
        }

        str.getChars(0, nCharsToInsert, contents, start);
        this.length = newLength;
        return this;  
    } 
    
    public int length()  
    {  
        return this.length;
    }  
   
    public void ensureCapacity(int minimumCapacity)  
    {  
        if (minimumCapacity <= contents.length)
        {
            return;
        }
        
        // At least doubles plus two, so a full 16-slot array becomes 34 unless more is requested;
        // only the live prefix is copied.
        int newCapacity = Math.max(minimumCapacity, (contents.length * 2) + 2);
        char[] newContents = new char[newCapacity];
        System.arraycopy(contents, 0, newContents, 0, length);
        contents = newContents;
    } 
    
    public void setLength(int newLength)
    {  
        if (newLength > this.length)
        {
            ensureCapacity(newLength);
            // Growing pads with NUL characters, while shrinking only lowers length and leaves the
            // old characters in place.
            Arrays.fill(contents, this.length, newLength, '\0'); 
        }
        this.length = newLength;
    } 
   
    public WilyStringBuilder setString(String str)  
    {  
        if (str == null)
        {
            throw new NullPointerException();
        }
        // Resetting length first means the copy inside ensureCapacity moves no old characters.
        this.length = 0;
        int newLength = str.length();
        ensureCapacity(newLength);
        str.getChars(0, newLength, contents, 0);
        this.length = newLength;
        return this;  
    }  

    public int indexOf(char[] str)
    {
        if (str == null)
        {
            throw new NullPointerException();
        }
            
        if (str.length == 0)
        {
            // An empty pattern matches at index 0, as with String.indexOf.
            return 0;
        }
        
        if (str.length > length)
        {
            return NOT_FOUND;
        }

        // One past the last start where the pattern still fits: length 5 with a 2-character
        // pattern tries starts 0 to 3.
        int maxIndex = length - str.length + 1;

        for (int i = 0; i < maxIndex; i++)
        {
            // Checking the first character skips the inner loop at most positions.
            if (contents[i] == str[0])
            {
                boolean found = true;
                for (int j = 1; j < str.length; j++)
                {
                    if (contents[i + j] != str[j])
                    {
                        found = false;
                        break;
                    }
                }
                if (found)
                {
                    return i;
                }
            }
        }
        
        return NOT_FOUND;
    }
    
    public String toString()  
    {  
        return new String(contents, 0, length);
    }  
}
