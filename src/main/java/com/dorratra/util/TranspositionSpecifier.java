/*
 * Carries a from-index, a to-index and a copy flag between callers; the constructor sets all three
 * and no method changes them afterwards.
 */
package com.dorratra.util;

/**
 * An immutable class used to communicate row transposition information.
 * @hidden
 */
public class TranspositionSpecifier
{
    private int fFromIndex;
    private int fToIndex;
    private boolean fDoCopy;
    
    public TranspositionSpecifier(int fromIndex, int toIndex, boolean doCopy)
    {
        fFromIndex = fromIndex;
        fToIndex = toIndex;
        fDoCopy = doCopy;
    }
    
    public int getFromIndex()
    {
        return this.fFromIndex;
    }
    
    public int getToIndex()
    {
        return this.fToIndex;
    }
    
    public boolean doCopy()
    {
        return this.fDoCopy;
    }
    
    public String toString()
    {
        // For from 2, to 5 and no copy this gives the class name then ": from = 2, to = 5, doCopy
        // = false".
        return (getClass().getName() + ": from = " + getFromIndex() + ", to = " + getToIndex() + ", doCopy = " + doCopy());
    }
}
