package com.dorratra.util.adt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Useful for finding equivalent objects in a concurrent environment.
 * <p>
 * The CanonicalObjectPool is a pool of objects.  Lookups and additions
 * through getCanonicalObject are synchronized on the pool.  The pool is also
 * memory balanced: it will not store any more than it needs to and will throw
 * away references which no longer have any users.  This is accomplished
 * through the use of WeakReferences.
 * <p>
 * Objects are hashed into a table whose size is a power of 2, so that the
 * bucket index is computed by a bitwise AND of the hash code with an index
 * mask.  Collisions are handled by chaining Entry objects through their
 * "next" attribute, and each candidate in a chain is checked with equals().
 * The table doubles once the number of entries reaches four times the number
 * of buckets.
 * <p>
 * Cleared references are purged from a chain when it is traversed, when the
 * table grows, and by a full clean that runs every 8 * table_size additions.
 */
public class CanonicalObjectPool
{
    //Shared pool used for canonical strings.
    private static final CanonicalObjectPool sStringPool = 
        new CanonicalObjectPool();
    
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

    /**
     * The table starts with 4 buckets (shift 2, mask 3).
     */
    public CanonicalObjectPool()
    {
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
                Object reference = entry.get();
                if (reference != null) {
                //get the hashcode
                    int hashCode = reference.hashCode();
                    // The table size is a power of two, so the index is just the low bits. For
                    // example, a hash of 13 with mask 7 goes to bucket 5.
                    int index = hashCode & fIndexMask;
                    // Entries are relinked rather than copied, so origNxtEntry must be saved first
                    // or the rest of the old chain is lost.
                    entry.setNext(fEntries[index]);
                    fEntries[index] = entry;
                } else {
                    // Cleared entries are dropped during the rehash, which keeps fCount matching
                    // the number of linked entries.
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
            Entry entry = fEntries[i];
            Entry prior = null;
            while (entry != null) {
                Object reference = entry.get();
                if (reference == null) {
                    //the reference has been collected so remove it.
                    entry = entry.getNext();
                    if (prior == null) {
                        fEntries[i] = entry;
                    } else {
                        prior.setNext(entry);
                    }
                    fCount--;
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
     * if the object exists in this pool, return the pooled reference.
     * If it doesn't exist add the reference to this pool and return
     * the inbound reference;
     */
    public Object getCanonicalObject(Object inputObject)
    {
        //synchronize on this instance
        synchronized (this) {
            //get the hashcode
            int hashCode = inputObject.hashCode();
            //compute the bucket for this hashcode
            int index = hashCode & fIndexMask;
            Entry entry = fEntries[index];
            Entry prior = null;
            while (entry != null) {
                Object reference = entry.get();
                if (reference == null) {
                    entry = entry.getNext();
                    if (prior == null) {
                        fEntries[index] = entry;
                    } else {
                        prior.setNext(entry);
                    }
                    fCount--;
                } else {
                    // The hash is compared first to avoid equals on most non-matching entries in
                    // the chain.
                    if (reference.hashCode() == hashCode) {
                        if (reference.equals(inputObject)) {
                            //found an equivalent strong reference to the object
                            return reference;
                        }
                    }
                    prior = entry;
                    //move to the next entry in the table
                    entry = entry.getNext();
                }            }
            //if the object is not in this pool then add it
            Entry newEntry = new Entry(inputObject);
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
            // The caller's object becomes the canonical one, and later equal objects will get this
            // reference back.
            return inputObject;
        }
    }

    /**
     * return a reference to the object array representing the 
     * current references in pool.
     */
    public Object[] toArray(Object[] returnArray)
    {
        synchronized (this) {
        // fCount may include cleared entries, so it is only a capacity hint.
        ArrayList results = new ArrayList(fCount);
        for (int i = 0; i < fEntries.length; i++) {
            for (Entry entry = fEntries[i]; entry != null;) {
                Object reference = entry.get();
                if (reference != null) {
                    results.add(reference);
                }
                //move to the next entry in the table
                entry = entry.getNext();
            }        }
        return results.toArray(returnArray);
        }
    }

    /**
     * A weak reference entry in a bucket chain
     */
    private static class Entry extends WeakReference {
        /**
         * A reference to the next entry in this collision chain, if any.
         */
        private Entry fNext;

        public Entry(Object ref)
        {
            super(ref);
        }

        public Entry getNext()
        {
            return fNext;
        }

        public void setNext(Entry next)
        {
            fNext = next;
        }
    }

    /**
     * Null input throws from hashCode. The shared pool only holds strings weakly, so unused ones
     * can be collected.
     */
    public static String getCanonicalString(String s)
    {
        return (String)sStringPool.getCanonicalObject(s);
    }
}
