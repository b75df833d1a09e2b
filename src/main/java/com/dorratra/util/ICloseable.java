package com.dorratra.util;

/**
 *	Like java.io.Closeable, but close() throws no checked exception.
 */
public interface ICloseable
{
/**
 * Declares no checked exception, so callers need no try block.
 */
public void close();
}
