/*
 * Orders objects by where their exact runtime class appears in a given class array, and treats
 * objects of the same class as equal.
 */
package com.dorratra.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ClassComparator implements Comparator {

    private List fOrderedClasses;
    
    public ClassComparator(Class[] classes) {
	fOrderedClasses = Arrays.asList(classes);
    }
    
    public int compare(Object obj0, Object obj1) {
	if(obj0.getClass().equals(obj1.getClass()))
	    return 0; // Same class.
	else {
	    int index0 = fOrderedClasses.indexOf(obj0.getClass());
	    int index1 = fOrderedClasses.indexOf(obj1.getClass());
	    
	    // A class missing from the array gets index -1, so it sorts before every listed class.
	    return index0 - index1;
	}
    }
}
