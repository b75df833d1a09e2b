package com.dorratra.util;

import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Collection of generic methods that are tedious to write for various common tasks.
 */
public abstract class WilyUtilities {
	public static boolean nullHandlingEquals(Long object1, Long object2) {
		return nullHandlingEqualsImpl(object1, object2);
	}
	
	public static boolean nullHandlingEquals(String object1, String object2) {
		return nullHandlingEqualsImpl(object1, object2);
	}

	public static boolean nullHandlingEquals(Integer object1, Integer object2) {
		return nullHandlingEqualsImpl(object1, object2);
	}
	
	public static boolean nullHandlingEquals(Double object1, Double object2) {
		return nullHandlingEqualsImpl(object1, object2);
	}
	
	/**
	 * Provides a null-safe implementation of equality between two objects.
	 * 
	 * Two objects are equal if (and only if):
	 * 		- both objects are non-null and are equal as given by object1.equals(object2) returning true
	 * 		- or both objects are null.
	 */
	private static boolean nullHandlingEqualsImpl(Object object1, Object object2) {
		// Both null are equal; only object1 null against non-null object2 is unequal.
		if (object1 == null) {
			if (object2 == null) {
				return true;
			} else {
				return false;
			}
		} else {
			return object1.equals(object2);
		}
	}

	public static int compare(Object obj1, Object obj2)
	{
		int compareResult = 0;
		
		// Both arguments must be non-null, since getClass is called on them directly.
		Class compareSourceClass = obj1.getClass();
		Class compareObjectClass = obj2.getClass();
		try
		{
			Method compareToMethod = null;
			try
			{
				// The lookup needs a public method whose parameter type is exactly obj2's runtime
				// class, so a compareTo(Object) alone is not found.
				compareToMethod = compareSourceClass.getMethod("compareTo", new Class[] {compareObjectClass});
			}
			catch (NoSuchMethodException e)
			{
				// fall back to the capitalized method name
				compareToMethod = compareSourceClass.getMethod("CompareTo", new Class[] {compareObjectClass});
			}

		    Integer integerResult = (Integer)compareToMethod.invoke(obj1, new Object[] { obj2 });

		    compareResult = integerResult.intValue();
		}
		catch (Throwable e)
		{
			// Any reflection failure, missing method, or exception thrown by compareTo is reported
			// uniformly as a ClassCastException, with the cause dropped.
			throw new ClassCastException();
		}
		
		return compareResult;
	}
	
    /**
	 * Creates a new vector and adds all of the elements in vector 1 and then all the elements of vector 2.
	 * Note that the order is preserved.
	 *
	 * @return Vector A new vector which contains the elements of both vector1 and vector2.
	 */
	
	public static Vector combineVectorContents(Vector srcVector1, Vector srcVector2)
	{
	    int size1 = srcVector1.size();
	    int size2 = srcVector2.size();
	    
	    // Presized to the combined count so adding never reallocates; the sources are read but not
	    // modified.
	    Vector result = new Vector(size1 + size2);
	    
	    for (int i = 0; i < size1; i++)
	    {
	        result.addElement(srcVector1.elementAt(i));
	    }
	    
	    for (int i = 0; i < size2; i++)
	    {
	        result.addElement(srcVector2.elementAt(i));
	    }
	    
	    return result;
	}
}
