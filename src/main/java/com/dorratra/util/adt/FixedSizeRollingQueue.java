/*
 * A bounded first-in-first-out buffer of objects kept in a circular array; once full, each enqueue
 * evicts and returns the oldest element. fHead indexes the oldest element, fTail the next free
 * slot and fCount the number held, and addElement and removeElement advance them modulo the
 * capacity through increment. enqueue, dequeue, peek, clear and getContents lock the instance,
 * while enqueueNonSync, elements, size, isEmpty and debug_show read or write the same fields
 * without locking.
 */
package com.dorratra.util.adt;

import java.io.PrintStream;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public class FixedSizeRollingQueue {
	private final Object[] fElements;
	private int fHead;
	private int fTail;
	private int fCount;
	private static final Object[] kZeroLengthObjectArray = new Object[0];
	
	/**
	 * A zero-length array would make increment divide by zero, so at least one slot is required.
	 */
	public FixedSizeRollingQueue(int size) {
		if (size<1){
			throw new IllegalArgumentException("Queue must support at least one element!");
		}
		fHead = 0;
		fTail = 0;
		fCount = 0;
		fElements = new Object[size];
	}
	
	public synchronized Object enqueue(Object data){
		return enqueueNonSync(data);
	}
	
	public Object enqueueNonSync(Object data){
		Object result = null;
		// When full, the oldest element at fHead is removed first so addElement never overwrites a
		// live slot; with capacity 3 holding A, B, C, enqueue(D) returns A and leaves B, C, D.
		if (fCount == fElements.length){
			result = removeElement();
		}
		addElement(data);
		return result;
	}
	
	/**
	 * Returns null when empty, but a stored null also comes back as null, so the result alone does
	 * not show emptiness.
	 */
	public synchronized Object dequeue(){
		Object result = null;
		if (fCount > 0){
			result = removeElement();
		}

		return result;
	}
	
	/**
	 * There is no count check: on an empty queue the fHead slot is null, because removeElement
	 * clears each slot it frees.
	 */
	public synchronized Object peek() {
		return fElements[fHead];
	}
	
	public Object [] getContents(){
		return getContents(kZeroLengthObjectArray);
	}
	
	
	/**
	 * Reuses the given array if it is long enough, otherwise allocates one of the same component
	 * type; with a 5-slot array and 3 elements, slot 3 is set to null to mark the end.
	 */
	public synchronized Object [] getContents(Object [] potentialResultArray){
		Object[] resultArray = potentialResultArray;
		int count = fCount;
		if (resultArray.length < count){
			resultArray = (Object[]) Array.newInstance(resultArray.getClass().getComponentType(), count);
		}
		int cur = fHead;
		for (int i = 0; i < fCount; i++){
			resultArray[i] = fElements[cur];
			cur = increment(cur);
		}
		
		if (resultArray.length > count) resultArray[count] = null;
		
		return resultArray;
	}
	
	
	/**
	 * The enumeration fixes its start at the fHead of creation time but reads the live fCount and
	 * fElements unlocked, so queue changes during enumeration change what it yields.
	 */
	public Enumeration elements(){
		return new Enumeration(){
			private int fCurrentCount = 0;
			private int fIndex;	
			{
				fIndex = fHead;
			}
			public boolean hasMoreElements() {
				if (fCurrentCount < fCount){
					return true;
				}
				return false;
			}

			public Object nextElement() {
				if (fCurrentCount < fCount){
					Object result = fElements[fIndex];
					fIndex = increment(fIndex);
					fCurrentCount++;
					return result;
				}

				throw new NoSuchElementException("No more elements in enumeration");
			}			
		};
	}
	
	public boolean isEmpty(){
		if (fCount == 0) return true;
		return false;
	}
	
	public int size(){
		return fCount;
	}
	
	
	public int capacity() {
		return fElements.length;
	}
	
	public synchronized void clear() {
		while (fCount>0){
			removeElement();
		}
	}
	

	/**
	 * Prints the elements oldest first, numbered from 0.
	 */
	public void debug_show(PrintStream ps) {
		ps.println("There are "+fCount+" (max "+fElements.length+") total elements in the queue");
		
		int cur = fHead;
		for (int i = 0; i < fCount; i++){
			debug_showElement(ps, i, fElements[cur]);
			cur = increment(cur);
		}

	}
	
	public void debug_showElement(PrintStream ps, int index, Object obj) {
		// A null element makes toString throw NullPointerException.
		ps.println(index+".\t"+obj.toString());
	}

	private void addElement(Object element){
		fElements[fTail] = element;
		fTail = increment(fTail);
		++fCount;
	}
	
	/**
	 * The caller must ensure fCount is above zero; nulling the slot drops the queue's reference to
	 * the removed element.
	 */
	private Object removeElement() {
		Object result = fElements[fHead];

		fElements[fHead] = null; // free old element
		fHead = increment(fHead);
		--fCount;
		return result;
	}
	
	/**
	 * Wraps to the start, e.g. with capacity 4 index 3 becomes 0.
	 */
	private int increment(int index){
		return (index+1)%(fElements.length);
	}

	
}
