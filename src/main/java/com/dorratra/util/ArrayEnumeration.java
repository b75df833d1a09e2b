/*
 * Enumerates a private copy of an object array, forwards or backwards, so later changes to the
 * caller's array do not affect it.
 */
package com.dorratra.util;

import java.lang.reflect.Array;
import java.util.Enumeration;

/**
 * An enumeration over an object array.
 */
public class ArrayEnumeration implements Enumeration {

    private Object[] fArray;
    private int fEnd;
    private int fStep;
    private int fIndex;
    private boolean fMoreElements;
    
    public ArrayEnumeration(Object[] array) {
	this(array, true);
    }

    public ArrayEnumeration(Object[] array, boolean foreward) {
	int length = Array.getLength(array);
	fArray = new Object[length];
	ArrayUtilities.arraycopy(array, fArray);
	if(length == 0)
	    fMoreElements = false;
	else
	    fMoreElements = true;
	
	if(foreward) {
	    fEnd = length;
	    fStep = 1;
	    fIndex = 0;
	} else {
	    fEnd = -1;
	    fStep = -1;
	    fIndex = length - 1;
	}
    }

    public boolean hasMoreElements() {
	return fMoreElements;
    }

    public Object nextElement() {
	Object obj = fArray[fIndex];
	fIndex += fStep;
	// Going backwards over length 3, the indexes are 2, 1, 0; fIndex then reaches -1, which equals
	// fEnd, and the enumeration ends.
	if(fIndex == fEnd) {
	    fMoreElements = false;
	}
	return obj;
    }

}
