/*
 * A set that compares members by reference and System.identityHashCode rather than equals and
 * hashCode. Members sit in chained Entry buckets: add prepends to a bucket and grows the table to
 * twice its length plus one once the count exceeds three quarters of the length, remove unlinks
 * from a chain, and the iterator walks buckets in index order. Nothing here locks, and a null
 * value is stored and found like any other reference.
 */
package com.dorratra.util.adt;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IdentityHashSet {
	private static final int kDefaultInitialCapacity = 11;
    private static final float kLoadFactor = 0.75f;
    
    private Entry[] fTable;
    private int     fCount;

    
    public IdentityHashSet(){
    	this(kDefaultInitialCapacity);
    }
    
    public IdentityHashSet(int initialCapacity){
    	if (initialCapacity<1){
    		throw new IllegalArgumentException("Capacity must be positive: "+initialCapacity);
    	}
    	fTable = new Entry[initialCapacity];
    	fCount = 0;
    }
    
	public int size(){
		return fCount;
	}
	
	public boolean add(Object value){
		int hashcode = System.identityHashCode(value);
		// Masking clears the sign bit so the remainder falls in 0 to length-1; a hash of -5
		// becomes 0x7FFFFFFB before the modulo.
		int index = (hashcode & 0x7FFFFFFF) % fTable.length;
        Entry e;
        for (e = fTable[index]; e != null; e = e.fNext){
            if (e.fValue == value) return false;
        }
        
   		e = fTable[index];
		Entry newEntry = new Entry(hashcode, value, e);
		fTable[index] = newEntry;
		fCount++;
		
		// With the default 11 slots the threshold is 8.25, so the ninth add grows the table to 23.
		if (fCount > (fTable.length * kLoadFactor)){
			rehash();
		}
   		return true;
	}

	public boolean remove(Object value){
		int hashcode = System.identityHashCode(value);
		int index = (hashcode & 0x7FFFFFFF) % fTable.length;
		Entry previous = null;
        // previous trails e so a match can be unlinked; when the match is the bucket head, the
        // bucket slot itself is repointed.
        for (Entry e = fTable[index]; e != null; e = e.fNext){
            if (e.fValue == value){
            	if (previous == null){
            		fTable[index] = e.fNext;
            	} else {
            		previous.fNext = e.fNext;
            	}
            	fCount--;
            	return true;
            }
            previous = e;
        }
        return false;
	}

	public boolean contains(Object value){
		int hashcode = System.identityHashCode(value);
		int index = (hashcode & 0x7FFFFFFF) % fTable.length;
        for (Entry e = fTable[index]; e != null; e = e.fNext){
            if (e.fValue == value) return true;
        }
        
        return false;
	}


	/**
	 * Moves the existing Entry objects into the larger table using their stored hash, so
	 * identityHashCode is not recomputed; members sharing a new bucket end up in reversed order.
	 */
	private void rehash() {
		Entry[] newTable = new Entry[fTable.length*2+1];
		for (int i=0; i<fTable.length; i++){
			Entry e = fTable[i];
			Entry nextE = null;
			while (e != null) {
				nextE = e.fNext;
				int newIndex = (e.fHashcode & 0x7FFFFFFF) % newTable.length;
				Entry newNext = newTable[newIndex];
				e.fNext = newNext;
				newTable[newIndex] = e;
				e = nextE;
			}
		}
		fTable = newTable;
	}
	
	
	public Iterator iterator(){
		return new IdentityHashSetIterator();
	}
	
	
/**
 * Continues along the current chain through lastEntry.fNext, and when it ends scans forward from
 * currentPos for the next non-empty bucket; counting visited against size stops before trailing
 * empty buckets are scanned.
 */
private class IdentityHashSetIterator implements Iterator {
	private int currentPos = 0;
	private Entry lastEntry;
	private int visited = 0;
	
	public boolean hasNext() {
		if (visited < size() && currentPos < fTable.length){
			return true;
		}
		return false;
	}

	public Object next() {
		if (visited < size() && currentPos < fTable.length){
			Entry entry = null;
			if (lastEntry != null){
				entry = lastEntry.fNext;
			}
			while (entry == null && currentPos <fTable.length){
				entry = fTable[currentPos];
				currentPos++;
			}

			if (entry != null){
				lastEntry = entry;
			} else {
				throw new RuntimeException("Logic Error");
			}

			visited++;
			return entry.fValue;
		}
		throw new NoSuchElementException();
	}

	public void remove() {
	}

}



    /**
     * Keeps the hash with the value so rehash can place entries without calling identityHashCode
     * again.
     */
    private static final class Entry {
    	final int    fHashcode;
		final Object fValue;
		Entry        fNext;
		private Entry(int hashcode, Object value, Entry next) {
			fHashcode = hashcode;
			fValue = value;
			fNext = next;
		}
    }
}
