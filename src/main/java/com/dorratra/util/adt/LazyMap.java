/*
 * Presents a Map whose keys come partly from a provider that supplies values only on demand: get
 * asks the provider about a virtual key the first time, then caches the answer in a backing map,
 * with NULL standing for a null answer. size adds the count of virtual keys to the backing map's
 * size and subtracts those already fetched. get, put and changeMap keep that fetched count up to
 * date. entrySet and values fetch every virtual key at once, after which size reads the backing
 * map alone.
 */
package com.dorratra.util.adt;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LazyMap implements Map {

    /**
     * Source of the virtual keys and their values; getKeySet is read once by the constructor, and
     * get throws DoesNotHaveTheKeyException to say it has no value for a key, which differs from
     * answering null.
     */
    public interface ILazyMapProvider {
        void warn(String message);

        Set getKeySet();

        Object get(Object key) throws DoesNotHaveTheKeyException;
    }

    public final static class DoesNotHaveTheKeyException extends Exception {
    }

    /**
     * Fixed key/value pair handed out by entrySet; both fields are final, so it keeps whatever
     * value deVirtualize read at the time.
     */
    private final static class LazyMapEntry implements Entry {

        final Object key, value;

        LazyMapEntry(Object key, Object value) {
            this.key = key;
            this.value = value;
        }

        public Object getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }

        public Object setValue(Object value) {
            return value;
        }
    }

    /**
     * Factory passed to deVirtualize so one pass over the keys can build either entries
     * (createEntry) or bare values (createValue).
     */
    private static abstract class DoWithKeyValue {
        public abstract Object doWithKeyValue(Object key, Object value);
    }

    private final static DoWithKeyValue createEntry = new DoWithKeyValue() {
        public Object doWithKeyValue(Object key, Object value) {
            return new LazyMapEntry(key, value);
        }
    };

    private final static DoWithKeyValue createValue = new DoWithKeyValue() {
        public Object doWithKeyValue(Object key, Object value) {
            return value;
        }
    };

    /**
     * Marker stored in the backing map when the provider answers null, so the key counts as
     * fetched and the provider is not asked again; get turns it back into null.
     */
    public final static Object NULL = new Object();

    private final ILazyMapProvider provider;

    /**
     * Keys treated as virtual besides the provider's own; containsVirtualKey, keySet, deVirtualize
     * and the size sum all include them.
     */
    private final Set fAdditionalKeys;

    private final Set fKeys;

    /**
     * Backing map holding explicit puts and cached provider answers; changeMap can swap it for
     * another map.
     */
    protected volatile Map fMap;

    /**
     * Set by deVirtualize; once true, size counts fMap alone because every virtual key has been
     * fetched into it. clear and changeMap reset it.
     */
    private volatile boolean hasBeenDevirtualized = false;

    /**
     * Virtual keys already present in fMap, subtracted in size so they are not counted both as
     * virtual and as stored.
     */
    private volatile int devirtualizedElementsCount = 0;

    private final boolean hasStrictKeyCheck;

    /**
     * Lazily cached sum of both virtual key set sizes.
     */
    private volatile int staticSize;

    public LazyMap(ILazyMapProvider provider) {
        this(provider, new HashMap(), new HashSet(), true);
    }

    public LazyMap(ILazyMapProvider provider, Map map) {
        this(provider, map, new HashSet(), true);
    }

    /**
     * When hasStrictKeyCheckAndSize is false, some methods like size() do not
     * give a reliable result.
     */
    public LazyMap(ILazyMapProvider provider, Map map, Set additionalKeys, boolean hasStrictKeyCheckAndSize) {
        this.provider = provider;
        fMap = map;
        fAdditionalKeys = additionalKeys;
        hasStrictKeyCheck = hasStrictKeyCheckAndSize;
        // The provider's key set is read only here and kept as returned, not copied.
        fKeys = provider.getKeySet();

        if (!hasStrictKeyCheckAndSize) {
            provider.warn("Lazy map initialized with not strict check on keys. Size() method will not be reliable");
        }
    }

    public LazyMap(ILazyMapProvider provider, Set additionalKeys) {
        this(provider, new HashMap(), additionalKeys, true);
    }

    public int size() {
        if (hasBeenDevirtualized) {
            return fMap.size();
        } else {
            // Example: 3 provider keys, 2 additional keys and an empty fMap give 0 + 5 - 0 = 5;
            // after get fetches one virtual key, 1 + 5 - 1 = 5; after a put of a non-virtual key,
            // 2 + 5 - 1 = 6.
            return fMap.size() + getStaticSize() - devirtualizedElementsCount;
        }
    }

    private int getStaticSize() {
        // Zero means "not computed yet", so if both key sets are empty the sum is recomputed on
        // every call.
        if (staticSize == 0) {
            staticSize = fKeys.size() + fAdditionalKeys.size();
        }
        return staticSize;
    }

    public boolean isEmpty() {
        return false;
    }

    public boolean containsKey(Object key) {
        if (fMap.containsKey(key) || containsVirtualKey(key)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean containsVirtualKey(Object key) {
        if (fAdditionalKeys.contains(key) || fKeys.contains(key)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean containsValue(Object value) {
        provider.warn("containsValue is not implemented");

        return false;
    }

    /**
     * If an entry exists in the map, it is returned (a stored NULL marker is returned as null).
     * Otherwise the provider is asked: with strict key checks only for keys in the provider's key set
     * or the additional keys, without them for any key. The provider's answer is cached in the map.
     */
    public Object get(Object key) {
        if (fMap.containsKey(key)) {
            Object inTheMap = fMap.get(key);
            if (inTheMap == NULL) {
                return null;
            } else {
                return inTheMap;
            }
        } else if (hasStrictKeyCheck) {
            // With strict checks, a key outside both virtual sets returns null without asking the
            // provider or caching anything.
            if (containsVirtualKey(key)) {
                try {
                    Object inTheProvider = provider.get(key);
                    if (inTheProvider == null) {
                        fMap.put(key, NULL);
                    } else {
                        fMap.put(key, inTheProvider);
                    }
                    // Both the null and non-null branches add a key to fMap, so the fetched count
                    // grows with it and size stays the same.
                    devirtualizedElementsCount++;

                    return inTheProvider;
                } catch (DoesNotHaveTheKeyException e) {
                    // Nothing is cached here, so the next get of this key asks the provider again.
                    provider.warn("The key " + key + " is marked in the virtual set of keys but it has not been satisfied by the virtual provider");
                    return null;
                }
            } else {
                return null;
            }
        } else {
            // Without strict checks every key missing from fMap goes to the provider, and a
            // DoesNotHaveTheKeyException silently yields null with nothing cached.
            try {
                Object inTheProvider = provider.get(key);
                if (inTheProvider == null) {
                    fMap.put(key, NULL);
                } else {
                    fMap.put(key, inTheProvider);
                }
                devirtualizedElementsCount++;
                
                return inTheProvider;
            } catch (DoesNotHaveTheKeyException e) {
                return null;
            }
        }
    }

    public Object put(Object key, Object value) {
        Object result = fMap.put(key, value);

        if (hasStrictKeyCheck) {
            // Only a new mapping of a virtual key counts: a previous value of null means no entry,
            // while a stored NULL marker is non-null, so overwriting a fetched key does not count
            // it twice.
            if (containsVirtualKey(key) && result == null)
                devirtualizedElementsCount++;
        }
        return result;
    }

    public Object remove(Object key) {
        throw new UnsupportedOperationException("LazyMap does not support remove");
    }

    public void putAll(Map t) {
        // Entries added here go through put, so virtual keys stored here count as fetched.
        for (Iterator entries = t.entrySet().iterator(); entries.hasNext();) {
            final Map.Entry e = (Map.Entry) entries.next();
            put(e.getKey(), e.getValue());
        }
    }

    public void clear() {
        // With everything cleared, size falls back to the static count of virtual keys, since none
        // counts as fetched.
        hasBeenDevirtualized = false;
        devirtualizedElementsCount = 0;
        fMap.clear();
    }

    public Set keySet() {
        // The union is built into a fresh HashSet on each call, so changes to the returned set do
        // not reach this map.
        Set result = new HashSet(), first;

        first = fMap.keySet();
        result.addAll(first);
        result.addAll(fAdditionalKeys);
        result.addAll(fKeys);

        return result;
    }

    protected Set getProviderKeys() {
        return fKeys;
    }

    protected Set getAdditionalKeys() {
        return fAdditionalKeys;
    }

    public Collection values() {
        return deVirtualize(createValue);
    }

    /**
     * Fetches every virtual key from the provider and builds a set from all known
     * key/value pairs using the given factory.
     */
    private Set deVirtualize(final DoWithKeyValue createValue) {
        hasBeenDevirtualized = true;

        final Set result = new HashSet();
        final Set addedKeys = new HashSet();

        // Each virtual key goes through get, which fetches and caches it. A key whose value is
        // null is still recorded in addedKeys but left out of the result.
        for (Iterator keys = fKeys.iterator(); keys.hasNext();) {
            final Object key = keys.next();
            final Object value = get(key);

            addedKeys.add(key);

            if (value != null && value != NULL) {
                result.add(createValue.doWithKeyValue(key, value));
            }
        }
        for (Iterator keys = fAdditionalKeys.iterator(); keys.hasNext();) {
            final Object key = keys.next();
            final Object value = get(key);

            addedKeys.add(key);

            if (value != null && value != NULL) {
                result.add(createValue.doWithKeyValue(key, value));
            }
        }

        // Adds what remains in fMap, namely keys put explicitly that are in neither virtual set,
        // skipping keys already handled above.
        for (Iterator entries = fMap.entrySet().iterator(); entries.hasNext();) {
            final Map.Entry e = (Map.Entry) entries.next();
            if (addedKeys.contains(e.getKey())) {
                continue;
            } else {
                result.add(createValue.doWithKeyValue(e.getKey(), e.getValue()));
            }
        }

        return result;
    }

    public Set entrySet() {
        return deVirtualize(createEntry);
    }
    
    public void changeMap(Map newSupportMap) {
        // With this map as its own support map, calls such as containsKey would forward to fMap
        // and come back here without end.
        if (newSupportMap == this) {
            throw new IllegalArgumentException("Cannot have myself as support map");
        }
        // Entries are copied in before the switch, so cached provider answers and explicit puts
        // stay visible.
        newSupportMap.putAll(fMap);
        fMap = newSupportMap;
        
        // The counters are rebuilt after the switch from the virtual keys stored in the new map.
        hasBeenDevirtualized = false;
        devirtualizedElementsCount = 0;
        for (Iterator keys = fMap.keySet().iterator(); keys.hasNext();) {
            if (containsVirtualKey(keys.next())) {
                devirtualizedElementsCount++;
            }
        }
    }
}
