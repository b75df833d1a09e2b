/*
 * A growable list of primitive int values backed by an array that add fills from the front and
 * doubles when full. get reads by position, and listIterator returns a cursor that moves both ways
 * over the array and size as they were at creation.
 */
package com.dorratra.util.adt;

import java.util.NoSuchElementException;

public class IntArrayList {
	public static final int kDefaultCapacity = 32;
	private int[] fList;
	private int fCurrentIndex;
	
	public IntArrayList() {
		this(kDefaultCapacity);
	}
	
	public IntArrayList(int initialCapacity){
		if (initialCapacity < 0)
			throw new IllegalArgumentException("illegal initial capacity: "
					+ initialCapacity);
		// A capacity of 0 or 1 becomes 2 so that doubling always grows the array: 2, 4, 8 and so
		// on.
		if (initialCapacity < 2)
			initialCapacity = 2;
		this.fList = new int[initialCapacity];
	}
	
	public void add(int num){
		if (fCurrentIndex == fList.length)
			increaseListCapacity();
		fList[fCurrentIndex++] = num;
		
	}
	
	private void increaseListCapacity(){
		int[] newList = new int[fList.length * 2];
		System.arraycopy(fList, 0, newList, 0, fList.length);
		fList = newList;
	}
	
	public int size(){
		return fCurrentIndex;
	}
	
	/**
	 * Only the upper bound is checked here; a negative index reaches the array access and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int get(int index){
		if (index >= fCurrentIndex)
			throw new IndexOutOfBoundsException("illegal index:" + index);
		return fList[index];
	}
	
	public IntListIterator listIterator(int index) {
		if (index < 0 || index > fCurrentIndex)
			throw new IndexOutOfBoundsException("illegal index: " +index);
		// The iterator captures the current array and size, so later adds are not seen, and after
		// a growth it still reads the old array.
		return new IntListIteratorImpl(index, fList, fCurrentIndex);
	}
	
	/**
	 * The cursor sits between elements: next returns the element at the cursor and then advances,
	 * and previous steps back and then returns that element, so next followed by previous returns
	 * the same value.
	 */
	private class IntListIteratorImpl implements IntListIterator{

		private final int[] fList;
		private final int fListSize;
		private int fCurrentIndex;
		
		public IntListIteratorImpl(int startIndex, int[] list, int listSize) {
			this.fList = list;
			this.fListSize = listSize;
			this.fCurrentIndex = startIndex;
		}
		
		public boolean hasNext() {
			if (fCurrentIndex < fListSize)
				return true;
			return false;
		}

		public boolean hasPrevious() {
			if (fCurrentIndex > 0)
				return true;
			return false;
		}

		public int next() {
			if (fCurrentIndex == fListSize)
				throw new NoSuchElementException();
			return fList[fCurrentIndex++];
		}

		public int previous() {
			if (fCurrentIndex == 0)
				throw new NoSuchElementException();
			return fList[--fCurrentIndex];
		}
		
	}

	public interface IntListIterator {
		public boolean hasNext();

		public boolean hasPrevious();

		public int next();

		public int previous();
	}
}
