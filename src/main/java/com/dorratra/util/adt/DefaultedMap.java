package com.dorratra.util.adt;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * This class decorates a Map, having the specific feature of
 * returning a default value when the requested entry is not in the Map. 
 */
public class DefaultedMap implements Map {

    private final Map fDelegate;
    private final Object fDefaultValue;
    
    /**
     * The default is returned only for absent keys. A key that is mapped to null still returns
     * null.
     */
    public static Map decorate(Map map, Object defaultValue) {
        return new DefaultedMap(map, defaultValue);
    }
    
    private DefaultedMap(Map delegate, Object defaultValue) {
        if (delegate == null) {
            // Checked here so that a null map fails at construction rather than on first use.
            throw new NullPointerException("A null map is not allowed.");
        }
        fDelegate = delegate;
        fDefaultValue = defaultValue;
    }
    
    /* (non-Javadoc)
     * @see java.util.Map#clear()
     */
    @Override
    public void clear() {
        fDelegate.clear();
    }

    /* (non-Javadoc)
     * @see java.util.Map#containsKey(java.lang.Object)
     */
    @Override
    public boolean containsKey(Object key) {
        return fDelegate.containsKey(key);
    }

    /* (non-Javadoc)
     * @see java.util.Map#containsValue(java.lang.Object)
     */
    @Override
    public boolean containsValue(Object value) {
        return fDelegate.containsValue(value);
    }

    /* (non-Javadoc)
     * @see java.util.Map#entrySet()
     */
    @Override
    public Set entrySet() {
        return fDelegate.entrySet();
    }

    /* (non-Javadoc)
     * @see java.util.Map#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        // Equality and hashCode delegate to the wrapped map, so the default value plays no part in
        // either.
        return fDelegate.equals(o);
    }

    /* (non-Javadoc)
     * @see java.util.Map#get(java.lang.Object)
     */
    @Override
    public Object get(Object key) {
        // Two lookups are made, so for a map shared between threads the key can change between the
        // containsKey test and the get.
        if (!containsKey(key)) {
            return fDefaultValue;
        }
        return fDelegate.get(key);
    }

    /* (non-Javadoc)
     * @see java.util.Map#hashCode()
     */
    @Override
    public int hashCode() {
        return fDelegate.hashCode();
    }

    /* (non-Javadoc)
     * @see java.util.Map#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        return fDelegate.isEmpty();
    }

    /* (non-Javadoc)
     * @see java.util.Map#keySet()
     */
    @Override
    public Set keySet() {
        // The views come from the delegate directly, so changes through them affect the wrapped
        // map.
        return fDelegate.keySet();
    }

    /* (non-Javadoc)
     * @see java.util.Map#put(java.lang.Object, java.lang.Object)
     */
    @Override
    public Object put(Object key, Object value) {
        // The previous value is returned without any default, so a new key gives null.
        return fDelegate.put(key, value);
    }

    /* (non-Javadoc)
     * @see java.util.Map#putAll(java.util.Map)
     */
    @Override
    public void putAll(Map t) {
        fDelegate.putAll(t);
    }

    /* (non-Javadoc)
     * @see java.util.Map#remove(java.lang.Object)
     */
    @Override
    public Object remove(Object key) {
        // As with put, removing a missing key gives null and not the default.
        return fDelegate.remove(key);
    }

    /* (non-Javadoc)
     * @see java.util.Map#size()
     */
    @Override
    public int size() {
        return fDelegate.size();
    }

    /* (non-Javadoc)
     * @see java.util.Map#values()
     */
    @Override
    public Collection values() {
        return fDelegate.values();
    }
}
