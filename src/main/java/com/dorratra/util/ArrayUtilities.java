package com.dorratra.util;

import java.io.PrintStream;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * ArrayUtilities contains miscellaneous functions that manipulate arrays.
 *
 */
public class ArrayUtilities { 

    /**
     * Add another element to the end of an Object [] array.  This function 
     * creates a copy of the original array, but with another element added
     * to it, and returns the extended array.
     *
     * @param    sourceArray        the array to be extended
     * @param    newElement    the new element
     * @param    elementClass    the class of the array, for example, for (String [] array), 
     *                        String.class always
     * @return    array, with new element.  no changes are made to the original array
     * @see #removeIndexedElementFromObjectArray(Object [],int,Class)
     * @see #removeElementFromObjectArray(Object [],Object,Class)
     * @see #removeEqualedElementFromObjectArray(Object [],Object,Class)
     * @see #changeElementInObjectArray(Object [],Object,int,Class)
     * @see #insertElementIntoObjectArray(Object [],Object,int,Class)
     * @see #transposeElementInArray(Object [],int,int,boolean,Class)
     */
    public static Object [] addElementToObjectArray (Object [] sourceArray, Object newElement, Class elementClass) {
	// The copy is typed by elementClass, so newElement must be assignable to it or the store
	// throws ArrayStoreException.
	int sourceArrayLength = sourceArray.length;
	Object [] targetArray = (Object [])Array.newInstance (elementClass, 
							      sourceArrayLength + 1);
	System.arraycopy (sourceArray, 0, 
			  targetArray, 0, 
			  sourceArrayLength);
	targetArray[sourceArrayLength] = newElement;
	return targetArray;
    }


    /**
     * Remove an element from an Object [] array.  This function will
     * look for an element that "==" the parameter element, and remove it from 
     * the array.  It does this by creating a new, smaller array, copying
     * the pre-element items to the new array, then copying the post-element
     * items to the new array.  It returns this new array.
     *  
     * @param    sourceArray    the array to be shrunk
     * @param    elementToRemove    the element to be removed
     * @param    elementClass    the class of the array, for example, for (String [] array), 
     *                        String.class always 
     * @return    the shrunk array.  the source array is untouched.
     * @see #addElementToObjectArray
     * @see #removeIndexedElementFromObjectArray 
     * @see #removeEqualedElementFromObjectArray
     * @see #changeElementInObjectArray
     * @see #insertElementIntoObjectArray 
     * @see #transposeElementInArray 
     */
    public static Object [] removeElementFromObjectArray (Object [] sourceArray, Object elementToRemove, Class elementClass) {
	int sourceArrayLength = sourceArray.length;
	Object [] targetArray;

	for (int i = 0, targetArrayLength, elementsToCopyInFrontHalf;
	     i < sourceArrayLength; 
	     i++) {
	    // Only the first element that is identical (==) is removed; if none matches, the same
	    // array instance is returned and not a copy.
	    if (sourceArray [i] == elementToRemove) {
		targetArray = (Object [])Array.newInstance(elementClass, 
							   sourceArrayLength - 1);
		if (sourceArrayLength == 1)
		    return targetArray;

		targetArrayLength = sourceArrayLength - 1;
		elementsToCopyInFrontHalf = i;
		System.arraycopy(sourceArray, 0, targetArray, 0, elementsToCopyInFrontHalf);
		// Worked example: length 4 with the match at i = 1 copies 1 element in front and 2 after.
		if (targetArrayLength > elementsToCopyInFrontHalf)
		    System.arraycopy(sourceArray, i + 1, targetArray, i, 
				     (targetArrayLength - elementsToCopyInFrontHalf));
		return targetArray;
	    }
	}
	return sourceArray;
    }


    /**
     * Remove an element from an Object [] array.  This function will
     * look for an element that equals the parameter element, and remove it from 
     * the array.  It does this by creating a new, smaller array, copying
     * the pre-element items to the new array, then copying the post-element
     * items to the new array.  It returns this new array.
     *
     * @param    sourceArray    the array to be shrunk
     * @param    elementToRemove    the element to be removed
     * @param    elementClass    the class of the array, for example, for (String [] array), 
     *                        String.class always
     * @return    the shrunk array.  the source array is untouched.
     * @see #addElementToObjectArray 
     * @see #removeIndexedElementFromObjectArray 
     * @see #removeElementFromObjectArray 
     * @see #changeElementInObjectArray 
     * @see #insertElementIntoObjectArray 
     * @see #transposeElementInArray 
     */
    public static Object[] removeEqualedElementFromObjectArray (Object [] sourceArray, Object elementToRemove, Class elementClass) {
	int sourceArrayLength = sourceArray.length;
	Object [] targetArray;
	for (int i = 0, targetArrayLength, elementsToCopyInFrontHalf; i < sourceArrayLength; i++) {
	    // The source elements call equals, so a null entry before the match throws
	    // NullPointerException; a null elementToRemove just never matches.
	    if (sourceArray [i].equals (elementToRemove)) {
		targetArray = (Object [])Array.newInstance (elementClass, sourceArrayLength - 1);
		if (sourceArrayLength == 1)
		    return targetArray;
		targetArrayLength = sourceArrayLength - 1;
		elementsToCopyInFrontHalf = i;
		System.arraycopy (sourceArray, 0, targetArray, 0, elementsToCopyInFrontHalf);
		if (targetArrayLength > elementsToCopyInFrontHalf)
		    System.arraycopy (sourceArray, i + 1, targetArray, i, targetArrayLength - elementsToCopyInFrontHalf);
		return targetArray;
	    }
	}
	return sourceArray;
    }    
   
    /**
     * Add a new element into an Object [] array.  The function creates a copy of the 
     * original array with the added element inserted at the indexed point:  
     * <ul>
     *          <li>   insertionIndex  =  0: insert item at front of array
     *          <li>   insertionIndex  =  n: insert item into the existing array, before
     *                        the n'th element
     *          <li>   insertionIndex  =  -1: append (see addElementToObjectArray)
     * </ul>
     * Note that no changes are made to the source array.  It is unmodified.
     *
     *
     * @param    sourceArray        the original array
     * @param    newElement    the new element
     * @param    insertionIndex    the index to insert the new element at.  index starts at 0 (zero).  -1 is append.
     * @param    elementClass    the class of the array, for example, for (String [] array), 
     *                        String.class always 
     * @see #addElementToObjectArray
     * @see #removeIndexedElementFromObjectArray
     * @see #removeElementFromObjectArray
     * @see #removeEqualedElementFromObjectArray
     * @see #changeElementInObjectArray
     * @see #transposeElementInArray
     */
    public static Object[] insertElementIntoObjectArray (Object [] sourceArray, Object newElement, int insertionIndex, Class elementClass) {
	int sourceArrayLength = sourceArray.length;
	Object [] targetArray;
	targetArray = (Object [])Array.newInstance (elementClass, sourceArrayLength + 1);
	// -1 means append; any other index outside 0 to length makes arraycopy throw.
	if (insertionIndex == -1) {
	    insertionIndex = sourceArrayLength;
	}

	System.arraycopy (sourceArray, 0,
			  targetArray, 0,
			  insertionIndex);
	targetArray [insertionIndex] = newElement;
        // Worked example: inserting at 1 into [a,b,c] copies a, sets x, then copies b and c,
        // giving [a,x,b,c].
        System.arraycopy (sourceArray, insertionIndex, 
                          targetArray, insertionIndex + 1, 
			  sourceArrayLength - insertionIndex);
	return targetArray;
    }


    /**
     * Change an element appearing in an Object []  array.
     * This method returns a (new) array, with the indexed element replaced with
     * another.
     *
     * @param    sourceArray        the array we want a changed element in
     * @param    newElement    the new element that replaces the existing one.
     * @param    index        the position of the element in the array to change
     * @param     elementClass     the class of all the elements of the array, 
     *                         for example, for a "String [] aaa" object 
     *                         String.class
     * @see #addElementToObjectArray
     * @see #removeIndexedElementFromObjectArray
     * @see #removeElementFromObjectArray
     * @see #removeEqualedElementFromObjectArray
     * @see #insertElementIntoObjectArray
     * @see #transposeElementInArray
     */
    public static Object[] changeElementInObjectArray (Object [] sourceArray, Object newElement, int index, Class elementClass) {
	int sourceArrayLength = sourceArray.length;
	Object [] targetArray;

	// A new array is always returned; the source keeps its old element at index.
	targetArray = (Object [])Array.newInstance(elementClass, sourceArrayLength);
	System.arraycopy (sourceArray, 0,
			  targetArray, 0,
			  index);
	targetArray [index] = newElement;
        System.arraycopy (sourceArray, index + 1, 
                          targetArray, index + 1,
			  sourceArrayLength - index - 1);
	return targetArray;
    }


    /**
     * Move an element already in an Object[] array into another position in the array.
     * Shuffling of higher positions in the array is the standard Java
     * System.arraycopy behavior and we use it here.
     * <br> Further, this function can operate in either copy mode -- the element stays at its
     * old position as well, or move mode -- the element is removed from its old position. 
     * In either case, a new, target array is returned.  
     *
     * This method sits on top of insertElementIntoObjectArray and removeIndexedElementFromObjectArray,
     * which provide all the dirty work.
     *
     * @param    sourceArray 	const: the array to be processed.  
     * 					It is always cloned into a new array and returned.
     * @param        fromIndex        position of item to move.  Items start at zero position.
     * @param        toIndex        position to move to
     *                                          <br> specify 0 to move to front
     *                                          <br> specify -1 to move to back
     * @param        copy        true:   copy item to the new position; item is still at the old one
     * 					false:  move item to the new position; item is removed from the old one
     * @param     elementClass        the class of all the elements of the array, for example, for a "String [] aaa" object
     *							String.class
     * @see #insertElementIntoObjectArray
     * @see #removeIndexedElementFromObjectArray
     * @see #removeElementFromObjectArray
     * @see #removeEqualedElementFromObjectArray
     * @see #changeElementInObjectArray
     */
    public static Object [] transposeElementInArray (Object [] sourceArray, int fromIndex, int toIndex, boolean copy, Class elementClass) {
        
	Object itemToTranspose = sourceArray [fromIndex];
	Object [] targetArray = insertElementIntoObjectArray (sourceArray, itemToTranspose, toIndex, elementClass);
	// After the insert, the original item shifts one place right when it was inserted before it,
	// so the removal index must shift too.
	if (copy == false) {
	    // Worked example: moving index 3 to 0 in [a,b,c,d] gives [d,a,b,c,d], and the old d now
	    // sits at 4. Note that -1 is not below fromIndex, so no shift is applied.
	    if (toIndex < fromIndex) {
		++fromIndex;
	    }
	    targetArray = removeIndexedElementFromObjectArray (targetArray, 
							       fromIndex, 
							       elementClass);
	}

	return targetArray;
    }


    /**
     * Remove the indexed element from an Object [] array.  It does this by 
     * creating a new, smaller array, copying the pre-element items 
     * to the new array, then copying the post-element items to the new array.
     * It returns this new array.
     *
     * @param    sourceArray    the array to be shrunk
     * @param    removalIndex    index of the element to be removed.  index starts at 0 (zero).
     * @param     elementClass     the class of all the elements of the array, for example, for a "String [] aaa" object
     *							String.class
     * @see #addElementToObjectArray
     * @see #removeElementFromObjectArray
     * @see #removeEqualedElementFromObjectArray
     * @see #changeElementInObjectArray
     * @see #insertElementIntoObjectArray
     * @see #transposeElementInArray
     */
    public static Object[] removeIndexedElementFromObjectArray (Object [] sourceArray, int removalIndex, Class elementClass) {
	int sourceArrayLength = sourceArray.length;
	Object [] targetArray;
	targetArray = (Object [])Array.newInstance(elementClass, sourceArrayLength - 1);
	// A one-element array only allows index 0 and gives an empty array.
	if (sourceArrayLength == 1) {
	    if (removalIndex == 0)
		return targetArray;
	    else
		throw new ArrayIndexOutOfBoundsException (removalIndex);
	}

	System.arraycopy (sourceArray, 0, targetArray, 0, removalIndex);
	System.arraycopy (sourceArray, removalIndex + 1, 
			  targetArray, removalIndex, 
			  sourceArrayLength - removalIndex - 1);
	return targetArray;
    }

    /**
     * Create a copy of an existing array with the given element class.
     * 
     * @param	src		array to copy
     * @param    elementClass	class of elements of the array to return
     * @return	the filled array
     * @see #arraycopy(Object[],Object[])
     * @see #vectorToArray(Vector,Class)
     */
    public static Object[] mutateArray(Object[] src, Class elementClass)
    {
        int srcLength = Array.getLength(src);
        Object [] targetArray = (Object [])Array.newInstance(elementClass, srcLength);
	
	arraycopy(src, targetArray);
	
	return targetArray;
    }

    /**
     * This functions works like the System.arrayCopy function 
     * with the difference that it copies only as many elements
     * as fit into both arrays.
     * Be aware that it will not throw an ArrrayIndexOutOfBounds
     * if the size of the source is bigger than the destination.
     * 
     * See also arraycopy(src, dest, clipSource).
     * 
     * <br>The copied data is copied from array index 0 under any condition
     * 
     * @param src	array to be copied
     * @param dest	array that receives the values (copied)
     * 
     * @see #arraycopy(Object[],Object[],boolean)
     */
    public static void arraycopy(Object[] src, Object[] dest)
    {
	int srcLength = Array.getLength(src);
	int destLength = Array.getLength(dest);
	// Worked example: a source of 5 and a destination of 3 copy 3 elements and silently drop the
	// other 2.
	int copyLength = (srcLength > destLength) ? destLength : srcLength;
	System.arraycopy(src, 0, dest, 0, copyLength);
    }
    
    /**
     * This functions works like the System.arrayCopy function 
     * from index 0 of both arrays.
     * It throws an ArrrayIndexOutOfBounds when the source is bigger
     * than the destination, whatever the clip source parameter says.
     * 
     * <br>The copied data is copied from array index 0 under any condition
     * 
     * @param src	array to be copied
     * @param dest	array that receives the values (copied)
     * @param clipSource	not used
     * 
     * @see #arraycopy(Object[],Object[])
     */
    public static void arraycopy(Object[] src, Object[] dest, boolean clipSource)
    {
	int srcLength = Array.getLength(src);
	int destLength = Array.getLength(dest);
	// clipSource is ignored; a source longer than the destination always throws.
	if (srcLength>destLength)
	    throw new ArrayIndexOutOfBoundsException(destLength + 1);
	System.arraycopy(src, 0, dest, 0, srcLength);
    }


    
    /**
    Converts an array of ints to an array of Integers.
    */
    public static Integer [] intArrayToIntegerArray (int [] intArray) {
	int length = intArray.length;
	Integer [] integerArray = new Integer [length];
	for (int i = 0; i < length; i++) {
	    // this will autobox:
	    integerArray [i] = intArray [i];
	}
	return integerArray;
    }


    /**
     * The idea here is that we are confronted with an enumeration
     * of an unknown number of elements that we would like to 
     * turn into an array.  A reason for this is we need to do random-
     * access on the elements of the enumeration.  
     * We deposit the enumeration into a vector, and copy the contents of 
     * the vector into a new array of the specified element class and return that.
     *
     * @param enumeration	the enumeration
     * @param elementClass	the class of the elements of the returned array
     */
    public static Object [] getArrayFromEnumeration (Enumeration enumeration, Class elementClass) {
	Vector vector = new Vector ();
	while (enumeration.hasMoreElements()) {
	    vector.addElement (enumeration.nextElement ());
	}
	Object [] array = (Object [])Array.newInstance (elementClass, vector.size ());
	vector.copyInto (array);
	return array;
    }


    /**
     * Copy the values of a byte array into a char array, casting each byte
     * to a char -- no internationalization know-how is here.
     * If the sizes of both arrays differ, only as many values as fit 
     * into both are copied.
     *
     * @param    src    	the byte array to be copied
     * @param    dest	the char array that receives the values
     * @see #arraycopy(Object[],Object[])
     * @see #charArrayToByteArray(char[],byte[])
     */
    public static void byteArrayToCharArray (byte[] src, char[] dest)
    {
	int srcLength = Array.getLength(src);
	int destLength = Array.getLength(dest);
	int copyLength = (srcLength > destLength) ? destLength : srcLength;
	for (int i=0; i<copyLength; i++)
	{
	    dest[i] = (char)src[i];
	}
    }
    


    /**
     * Copy the values of a char array into a byte array, casting each char
     * to a byte -- no internationalization know-how is here.
     * If the sizes of both arrays differ, only as many values as fit 
     * into both are copied.
     *
     * @param    src    	the char array to be copied
     * @param    dest	the byte array that receives the values
     * @see #arraycopy(Object[],Object[])
     * @see #byteArrayToCharArray(byte[],char[])
     */
    public static void charArrayToByteArray (char[] src, byte[] dest)
    {
	int srcLength = Array.getLength(src);
	int destLength = Array.getLength(dest);
	int copyLength = (srcLength > destLength) ? destLength : srcLength;
	for (int i=0; i<copyLength; i++)
	{
	    // The high 8 bits of each char are dropped.
	    dest[i] = (byte)src[i];
	}
    }
    
    /**
    Given an array, convert it into a Vector.
    @param array The array to convert
    @return a Vector containing the converted array
    elements in the equal order, or null if the array is null
    */
    public static Vector convertToVector (Object [] array) {
	// A null array gives null rather than an empty Vector.
	Vector vector = (array == null ? null : new Vector ());
	if (vector != null) {
	    for (int i = 0; i < array.length; i++) {
	    	vector.addElement (array [i]);
	    }
	}	
	return vector;
    }
    
    /**
     * Fill an object array with the contents of a Vector.
     * This method creates the array itself with the 
     * specified Class.
     * 
     * @param vector	the vector to convert
     * @param elementClass	the items class
     * 
     * @see #arraycopy(Object[],Object[])
     *  
     */
    public static Object[ ] vectorToArray(Vector vector, Class elementClass)
    {
	Object[] array = (Object [])Array.newInstance(elementClass, vector.size() );
	int arrayIndex = 0;
	for (Enumeration e = vector.elements() ; e.hasMoreElements() ;) 
	{
	    Object element = e.nextElement();
	    array[arrayIndex++] = element;
	} 
	return array;
    }
    
    /**
     * Copy a Collection of Double to an array of doubles.
     * @param collection the collection of Double values
     * @return an array filled with the elements of the collection
     * @see #longCollectionToArray(Collection)
     */
    public static double[] doubleCollectionToArray(Collection collection) {
	double[] array = new double[collection.size()];
	int arrayIndex = 0 ;

	for (Iterator i = collection.iterator() ; i.hasNext() ;)
	    array[arrayIndex++] = ((Double) i.next()).doubleValue() ;

	return array ;
    }    
    
    /**
     * Copy a Collection of Long to an array of longs.
     * @param collection the collection of Long values
     * @return an array filled with the elements of the collection
     * @see #doubleCollectionToArray(Collection)
     */
    public static long[] longCollectionToArray(Collection collection) {
	long[] array = new long[collection.size()];
	int arrayIndex = 0 ;

	for (Iterator i = collection.iterator() ; i.hasNext() ;)
	    array[arrayIndex++] = ((Long) i.next()).longValue() ;

	return array ;
    }
     
    
    /**
     * Order matters; null entries in array1 throw NullPointerException.
     */
    public static boolean equal(Object[] array1, Object[] array2)
    {
    	boolean arraysEqual = false;
	// Both empty results in true.
	if (array1.length == array2.length) {
	    arraysEqual = true;
	    for (int i = 0; i<array1.length && arraysEqual; i++) // arraysEqual is changed in the loop
		arraysEqual = array1[i].equals(array2[i]);
	}

	// if falsy we return false
	return arraysEqual;
    }

    /**
     * Uses ==, so NaN never equals NaN, while 0.0 equals -0.0.
     */
    public static boolean equal(double[] array1, double[] array2)
    {
    	boolean arraysEqual = false;
	// Both empty results in true.
	if (array1.length == array2.length) {
	    arraysEqual = true;
	    for (int i = 0; i<array1.length && arraysEqual; i++) // arraysEqual is changed in the loop
		arraysEqual = (array1[i] == array2[i]);
	}

	// if falsy we return false, otherwise all values were equal
	return arraysEqual;
    }

    
    /*
     * Both arrays empty results in true.
     * The elements of both arrays must have a equals method.
     */
    public static boolean equalsIgnoreOrder(Object[] array1, Object[] array2)
    {
	if (array1.length == array2.length)
	{
	    // Each entry of array2 can be used only once, so duplicates must appear the same number of
	    // times in both arrays.
	    boolean[] matches = new boolean[array1.length]; // default is false for every entry and no need to clean it up in the matches loop.
	    for (int i = 0; i<array1.length; i++)
	    {
		boolean matchFound = false;
		for (int j = 0; j<array2.length; j++)
		{
		    if (!matches[j]) // we only perform a match if the entry hasn't been used yet
		    {
			if(array1[i].equals(array2[j]))
			{
			    matches[j] = true;
			    matchFound = true;
			    break;
			}
		    }
		}
		if(!matchFound)
		    return false;
	    }
	    // if we get here we are truly equal
	    return true;
	}
	else
	{
	    // length is not equal we are falsy
	    return false;
	}
    }
    
	/**
	 * The elements before index shift right by one; index 0 or a negative index does nothing.
	 */
	public static void moveElementToFront(Object[] array, final int index) {
		if(index > 0 ) {
			final Object element = array[index];
			System.arraycopy(array, 0, array, 1, index);
			array[0] = element;
		}
	}
	/**
	 * The elements after index shift left by one and the element goes last.
	 */
	public static void moveElementToBack(Object[] array, final int index) {
			final Object element = array[index];
			System.arraycopy(array, index + 1, array, index, array.length-index-1);
			array[array.length-1] = element; 
	}
	
	public static void moveElementToFront(double[] array, final int index) {
		if(index > 0 ) {
			final double element = array[index];
			System.arraycopy(array, 0, array, 1, index);
			array[0] = element;
		}
	}
	public static void moveElementToBack(double[] array, final int index) {
			final double element = array[index];
			System.arraycopy(array, index + 1, array, index, array.length-index-1);
			array[array.length-1] = element; 
	}
	
	public static void moveElementToFront(boolean[] array, final int index) {
		if(index > 0 ) {
			final boolean element = array[index];
			System.arraycopy(array, 0, array, 1, index);
			array[0] = element;
		}
	}
	public static void moveElementToBack(boolean[] array, final int index) {
			final boolean element = array[index];
			System.arraycopy(array, index + 1, array, index, array.length-index-1);
			array[array.length-1] = element; 
	}  

    public static Object[] append(Object[] first, Object[] second, Class elementClass ) {
	
	// A null array counts as empty, so two nulls give an empty array.
	int firstSize = (first == null ? 0 : first.length);
	int secondSize = (second == null ? 0 : second.length);
	Object[] myArray = (Object[])Array.newInstance(elementClass, firstSize + secondSize);
	
	if(firstSize >0) System.arraycopy(first, 0, myArray, 0, firstSize);
	if(secondSize > 0) System.arraycopy(second, 0, myArray, firstSize, secondSize);
	
	return myArray;       
    }

    public static Object[] subArray(Object[] source, int startIndex, int endIndex, Class elementClass ) {
	// Both ends are inclusive: startIndex 2 and endIndex 4 give 3 elements.
	int size = (endIndex-startIndex + 1);
	
	Object[] myArray = (Object[])Array.newInstance(elementClass, size);
	
	System.arraycopy(source, startIndex, myArray, 0, size);
	
	return myArray;       
    }
    
    
    public static void dumpArray(final Object array, final PrintStream out) {       
        out.println("array component type: " + array.getClass().getComponentType());
        int length = Array.getLength(array);
        out.println("array length: " + length);
        for (int i = 0; i < length; i++)
            out.println(i + "; " + Array.get(array, i));


    }
    
    public static int[] doubleIntArrayLength(int[] origArray) {
	if (origArray == null) {
	    return null;
	}
	// An empty array stays empty, since 0 times 2 is 0.
	int[] newArray = new int[origArray.length * 2];
	System.arraycopy(origArray, 0, newArray, 0, origArray.length);
	return newArray;
    }
    
    public static boolean[] doubleBooleanArrayLength(boolean[] origArray) {
	if (origArray == null) {
	    return null;
	}
	boolean[] newArray = new boolean[origArray.length * 2];
	System.arraycopy(origArray, 0, newArray, 0, origArray.length);
	return newArray;
    }    
    
    public static String[] doubleStringArrayLength(String[] origArray) {
	if (origArray == null) {
	    return null;
	}
	String[] newArray = new String[origArray.length * 2];
	System.arraycopy(origArray, 0, newArray, 0, origArray.length);
	return newArray;
    }   
    
    public static Integer[] doubleIntegerArrayLength(Integer[] origArray) {
	if (origArray == null) {
	    return null;
	}
	Integer[] newArray = new Integer[origArray.length * 2];
	System.arraycopy(origArray, 0, newArray, 0, origArray.length);
	return newArray;
    }     
} // end ArrayUtilities
