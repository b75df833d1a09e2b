package com.dorratra.util.adt;

/**
 * Callbacks may repeat: resizing or re-adding can notify an item more than once for one logical
 * add or remove.
 */
public interface ICacheable
{
/**
 * Callback for when this item is added to the cache.
 * A cache calls items in its cache with this. If the cache is resized,
 * or if an item is entered into the cache again, then this method will
 * be called again even if the item is in the cache.
 * @param cache The cache the item is being added to.
 */
public void ICacheable_addedToCache(NotifyingCache cache);

/**
 * Callback for when an item is removed from the cache.
 * If the cache is resized, then this method will be called again
 * (may be called multiple times) even if it's removed only once.
 * @param cache The cache that this item has been removed from.
 */
public void ICacheable_removedFromCache(NotifyingCache cache);
}
