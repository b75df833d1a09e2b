package com.dorratra.util;

/**
 *	Compares two objects for ordering and equality.
 */
public interface IComparer
{
/**
 * Callers can derive any other ordering from these two tests.
 */
public boolean lessThan(Object first, Object second);
public boolean equalTo(Object first, Object second);
}
