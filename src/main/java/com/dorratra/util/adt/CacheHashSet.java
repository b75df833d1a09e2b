/*
 * Keeps a HashSet from growing past a fixed limit: add evicts whichever element the iterator
 * yields first before storing a new one, so which element is evicted follows hash order, not age.
 */
package com.dorratra.util.adt;

import java.util.HashSet;
import java.util.Iterator;

public class CacheHashSet extends HashSet<Object> {
    
    private static final long serialVersionUID = 378354842409982194L;

    private int sMaxErrorCacheSize;
    
    public CacheHashSet(int initialCapacity, int maxErrorCacheSize) {
        super(initialCapacity);
        sMaxErrorCacheSize = maxErrorCacheSize;
    }
    
    @Override
    public boolean add(Object o)
    {
        // If at capacity, remove one...
        if (!contains(o) && size() >= sMaxErrorCacheSize) {
            // Reached only for a new element at the limit; with limit 2 and {a, b}, adding c drops
            // one and size stays 2.
            Iterator i = iterator();
            
            // Evict whichever element the iterator returns first...
            if (i.hasNext()) {
                Object element = i.next();
                remove(element);                
            }
        }
        
        return super.add(o);
    }
}
