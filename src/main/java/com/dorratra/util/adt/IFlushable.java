package com.dorratra.util.adt;

/**
 * Something that buffers and can be told to flush.
 */
public interface IFlushable {
    public void IFlushable_flush();
}
