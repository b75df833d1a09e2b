package com.dorratra.util.adt;

/**
 * A queue safe for use by several threads.
 */
public interface IConcurrentQueue {
}
