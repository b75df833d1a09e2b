package com.dorratra.util.adt;

import java.util.Set;
import java.util.WeakHashMap;

/**
 * A set that holds its elements weakly; an element that is no longer referenced elsewhere leaves it.
 */
public class WeakHashSet {

    private final WeakHashMap fMap = new WeakHashMap();

    public boolean add(Object o) {
        return fMap.put(o, Boolean.TRUE) == null;
    }

    public boolean remove(Object o) {
        return fMap.remove(o) != null;
    }

    public int size() {
        return fMap.size();
    }

    /** The live set of elements. */
    public Set keySet() {
        return fMap.keySet();
    }
}
