package com.dorratra.util.adt;

import java.util.HashSet;
import java.util.Iterator;

/**
 *
 * A HashSet bounded to a maximum size; when full, an arbitrary element is
 * evicted before a new one is added.
 *
 */
public class CacheHashSet extends HashSet
{
/**
 * Per instance, so each cache keeps the limit it was constructed with.
 */
private int sMaxErrorCacheSize;

public CacheHashSet(int initialCapacity, int maxErrorCacheSize)
    {
    super(initialCapacity);
    sMaxErrorCacheSize = maxErrorCacheSize;
    }

public boolean add(Object o)
	{
		// If already contained, pass to super and let it handle this.
	if (!contains(o))
		{
		// Check cache size to see if we need to shrink before adding.
		if (size() >= sMaxErrorCacheSize)
			{
			// We can't do this->remove(firstElement()), so do this...
			Iterator i = this.iterator();
			// Eviction removes whichever element the iterator yields first, so the victim is
			// arbitrary, not the oldest.
			if (i.hasNext()) {
				Object first = i.next();
				remove(first);
			}

			}
		}
	// An element already present causes no eviction; the size never grows past the limit once
	// reached.
	return super.add(o);
	}
}
