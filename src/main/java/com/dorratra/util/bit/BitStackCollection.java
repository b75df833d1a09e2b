package com.dorratra.util.bit;

/**
 * A set of bit stacks in one blob, read through cursors (a cursor is a bit position held in a
 * long[]).
 */
public abstract class BitStackCollection
{
    protected BitStackCollection()
    {
    }

    /** Points the cursor at the top of the given stack. */
    public abstract void setCursorToStack(int stackID, long [] readerCursor);

    /** The stack the cursor is in. */
    public abstract int getCursorStack(long [] readerCursor);

    /** True when the cursor position is at the bottom of its stack. */
    public abstract boolean atStackBottom(long readerCursor0);

    /** Moves the top and the bottom of the current stack. */
    public abstract void alterStack(long newTop, long newStackBottom);

    /** A new cursor at the top of the stack. */
    public abstract long [] getCursor();

    /** Moves the cursor to the top of the stack. */
    public abstract void setCursorToTop(long [] readerCursor);

    /** Pushes the low numBits of value onto the given stack. */
    public abstract void pushLong(int numBits, long value, int stackID);

    /** Reads numBits downward from the cursor and moves it. */
    public abstract long readLong(int numBits, long [] readerCursor);

    /** Reads one Elias delta coded value downward from the cursor and moves it. */
    public abstract long unpackEliasDelta(boolean packedWithZero, long [] readerCursor);

    /** A copy of the stack data. */
    protected abstract long [] getStackCopy();
}
