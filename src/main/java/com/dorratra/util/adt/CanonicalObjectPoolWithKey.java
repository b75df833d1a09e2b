package com.dorratra.util.adt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A pool of canonical objects looked up by key.
 * <p>
 * Each entry holds its key strongly and its value through a WeakReference,
 * so entries whose values no longer have any users are thrown away.  This
 * class does no synchronization of its own; callers sharing an instance
 * between threads must synchronize access themselves.
 * <p>
 * Keys are hashed into a table whose size is a power of 2, so that the
 * bucket index is computed by a bitwise AND of the hash code with an index
 * mask.  Collisions are handled by chaining Entry objects through their
 * "next" attribute, and each candidate key in a chain is checked with
 * equals().  The table doubles once the number of entries reaches four times
 * the number of buckets.
 * <p>
 * Cleared references are purged from a chain when it is traversed, when the
 * table grows, by size(), and by a full clean that runs every
 * 8 * table_size additions.
 */
public class CanonicalObjectPoolWithKey {
	
    /*
     * The actual structure containing the entries for this pool.
     */
    private Entry[] fEntries;

    /*
     * A shift value telling the pool how big the entry structure is, this value
     * indicates the power of two used to construct the number of possible 
     * buckets in the entry structure.
     */
    private int fEntryShiftSize;

    /*
     * The bit mask used for our hash index, this value is determined by
     * subtracting one from 1 shifted fEntryShiftSize times.
     */
    private int fIndexMask;

    /*
     * Counts additions to the pool; used to decide when to run a full clean
     * of cleared references.
     */
    private int fCleanEntries;

    /*
     * The number of entries in the pool, including entries whose references
     * have been cleared but not yet purged.
     */
    private int fCount;

    public CanonicalObjectPoolWithKey()
    {
        // The table starts with 4 buckets. Unlike CanonicalObjectPool, nothing here synchronizes.
        fEntryShiftSize = 2;
        fIndexMask = (1 << fEntryShiftSize) - 1;
        fCleanEntries = 0;
        fCount = 0;
        fEntries = new Entry[1 << fEntryShiftSize];
    }

    private void growTable()
    {
        fEntryShiftSize++;
        fIndexMask = (1 << fEntryShiftSize) - 1;
        Entry[] oldtable = fEntries;
        //allocate the larger bucket table...
        fEntries = new Entry[1 << fEntryShiftSize];
        for (int i = 0; i < oldtable.length; i++) {
            for (Entry entry = oldtable[i]; entry != null;) {
            	Entry origNxtEntry = entry.getNext();
            	//only live entries are moved to the new table
                Object reference = entry.get();
                if (reference != null) {
                //get the hashcode
                	int hashCode = entry.getKey().hashCode();
                	int index = hashCode & fIndexMask;
                    entry.setNext(fEntries[index]);
                    fEntries[index] = entry;
                } else {
                    fCount--;
                }
                entry = origNxtEntry;
            }
        }
    }

    private void cleanEntries()
    {
        //loop through all buckets and chained entries
        for (int i = 0; i < fEntries.length; i++) {
        	Entry prior = null;
            Entry entry = fEntries[i];
            while (entry != null) {
                Object reference = entry.get();
                if (reference == null) {
                    // purgeEntry returns the next entry and leaves prior unchanged, because the
                    // removed entry is no longer part of the chain.
                    entry = purgeEntry(i, prior, entry);
                } else {
                    //retain this entry as it was still a valid reference
                    prior = entry;
                    //move to the next entry in the table
                    entry = entry.getNext();
                }            
            }
        }
    }

    /**
     * return the number of objects currently cached.
     * Note: Calling this method could also cause cache "maintenance"
     * operations to potentially be performed, therefore a client that 
     * calls this function outside of their cache hit or addition hot loop,
     * may effect cache performance slightly.
     */
    public int size()
    {
    	// Every call performs a full-table purge, so fCount excludes cleared values at the moment
    	// it is returned.
    	cleanEntries();
    	return fCount;
    }
    
    /**
     * if the object exists in this pool, return the pooled reference.
     * Otherwise return null but do nothing else.
     */
    public Object getCanonicalObject(Object key)
    {
    	// A null value means lookup only, so a miss returns null and the pool is left unchanged.
    	return getCanonicalObjectInternal(key, null);
    }
    
    /**
     * if the object exists in this pool, return the pooled reference.
     * If it doesn't exist add the value to this pool (unless it is null)
     * and return it;
     */
    public Object getCanonicalObject(Object key, Object value)
    {
		return getCanonicalObjectInternal(key, value);
    }
    
    /**
     * Looks up the pooled object for the key without adding anything.
     * <p>
     * Note that if a key is replaced by another based on the equals method,
     * there is no warranty as to which is the key that is returned when a
     * a get() operation is performed.
     * <p>
     * @return a KeyValueWrapper of the given key and the pooled object, or
     *         null if there is none
     */
    public KeyValueWrapper getCanonicalObjectWrapper(Object key)
    {
		return getCanonicalObjectWrapperInternal(key, null);
    }
    
    /**
     * Looks up the pooled object for the key, adding the value to the pool
     * if there is none.
     * <p>
     * Note that if a key is replaced by another based on the equals method,
     * there is no warranty as to which is the key that is returned when a
     * a get() operation is performed.
     * <p>
     * @return a KeyValueWrapper of the given key and the pooled object, or
     *         null if there is none and the value is null
     */
    public KeyValueWrapper getCanonicalObjectWrapper(Object key, Object value)
    {
		return getCanonicalObjectWrapperInternal(key, value);
    }
    
    /**
     * Main internal implementation of handling of changes/additions
     * to the Object Pool.
     * @param key the entry key
     * @param value the value
     * @return an equivalent object if it can be found
     */
    private Object getCanonicalObjectInternal(Object key, Object value) {
        //get the hashcode
        int hashCode = key.hashCode();
        //compute the bucket for this hashcode
        int index = hashCode & fIndexMask;
        Entry entry = fEntries[index];
        Entry prior = null;
        while (entry != null) {
            Object reference = entry.get();
            if (reference == null) {
                //the value has been collected so drop the entry.
                entry = purgeEntry(index, prior, entry);
            } else {
            	Object entryKey = entry.getKey();
                // Keys are held strongly, so this hash check never touches a collected object.
                // Only the value can have been cleared.
                if (entryKey.hashCode() == hashCode) {
                    if (entryKey.equals(key)) {
                        //found an equivalent strong reference to the object
                        return reference;
                    }
                }
                prior = entry;
                //move to the next entry in the table
                entry = entry.getNext();
            }
        }
        //if the object is not in this pool then add it
        if (value == null) return null;
        Entry newEntry = new Entry(key, value);
        newEntry.setNext(fEntries[index]);
        fEntries[index] = newEntry;
        fCount++;
        //grow the table if we hit the load factor
        if ((fCount >> 2) > fIndexMask ) {
            growTable();
        }
        // periodically purge cleared entries from the whole table.
        if ((fCleanEntries++ & ((fIndexMask << 3) | 7)) ==
            ((fIndexMask << 3) | 7)) {
            cleanEntries();
        }
        // A newly stored value is returned as is, so the caller cannot tell a new entry from a
        // hit.
        return value;
	}
    
    /**
     * utility function for purging null/cleared weak references from the
     * table
     * @param index the index in the bucket array
     * @param prior the prior entry (can be null)
     * @param entry the current child entry
     * @return the next entry in the chain.
     */
    private Entry purgeEntry(int index, Entry prior, Entry entry) {
		// The successor is read before relinking, because the caller continues its traversal from
		// the returned entry.
		entry = entry.getNext();
		if (prior == null) {
		    fEntries[index] = entry;
		} else {
		    prior.setNext(entry);
		}
		// The count drops only here, at growTable, or at the call sites above, keeping fCount
		// equal to the number of linked entries.
		fCount--;
		return entry;
	}
    
    /**
     * Main internal implementation of handling of changes/additions
     * to the Object Pool, with keys added.
     * @param key the entry key
     * @param value the value
     * @return an equivalent object if it can be found
     */
	private KeyValueWrapper getCanonicalObjectWrapperInternal(
        Object key, Object value)
	{
    	Object o = getCanonicalObject(key, value);
    	if (o != null) {
    		// The wrapper holds the caller's key, not the stored one, so a key that is equal but
    		// not identical is reported as given.
    		return new KeyValueWrapper(key, o);
    	} else {
    		return null;
    	}
	}

	/**
     * return a reference to the object array representing the 
     * current references in pool.
     */
    public Object[] toArray(Object[] returnArray)
    {
        // fCount may count cleared entries, so this is only a size hint for the list.
        ArrayList results = new ArrayList(fCount);
        for (int i = 0; i < fEntries.length; i++) {
            for (Entry entry = fEntries[i]; entry != null;) {
                Object reference = entry.get();
                if (reference != null) {
                    results.add(reference);
                }
                //move to the next entry in the table
                entry = entry.getNext();
            }
        }
        return results.toArray(returnArray);
    }

    /**
     * Gets an array of the pooled objects accepted by the filter.
     * @param filter the filter used to examine each pooled object; must not
     *        be null
     * @param returnArray the array passed to ArrayList.toArray to create the
     *        returned array.
     * @return an array of the types supplied consisting of matched objects.
     */
	public Object[] toArray(IObjectFilter filter, Object[] returnArray)
    {
        ArrayList results = new ArrayList(fCount);
        for (int i = 0; i < fEntries.length; i++) {
            for (Entry entry = fEntries[i]; entry != null;) {
                Object reference = entry.get();
                // Cleared values are skipped before the filter runs, so the filter never receives
                // null.
                if ((reference != null) && (filter.matches(reference))) {
                    results.add(reference);
                }
                //move to the next entry in the table
                entry = entry.getNext();
            }
        }
        return results.toArray(returnArray);
    }
    
    /**
     * A weak reference entry in a bucket chain, holding its key
     */
    private static class Entry extends WeakReference {
    	/**
    	 * The key is held strongly, so an entry keeps its key alive until the value is cleared and
    	 * the entry is purged.
    	 */
    	private final Object fKey;
    	
        /**
         * A reference to the next entry in this collision chain, if any.
         */
        private Entry fNext;

        public Entry(Object key, Object ref)
        {
            // Only the value is weakly reachable, and its collection is what makes an entry
            // eligible for purging.
            super(ref);
            fKey = key;
        }

        public Entry getNext()
        {
            return fNext;
        }
        
        public Object getKey() {
        	return fKey;
        }

        public void setNext(Entry next)
        {
            fNext = next;
        }
    }
}
