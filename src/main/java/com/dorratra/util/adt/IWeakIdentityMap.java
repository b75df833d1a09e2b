package com.dorratra.util.adt;

/** An identity hash map that has no strong references to its data.
 */
public interface IWeakIdentityMap {
	/**
	 * Keys are matched by identity, not equals.
	 */
	public Object putWeak(Object key, Object newValue);
	public Object getWeak(Object key); 
	public Object removeWeak(Object key);
	public boolean containsWeakKey(Object key);
	/**
	 * Visits each entry that is still held.
	 */
	public void iterateThrougEntries(ICappedMap.IOperateOnEntry operator);
	public int getSize();

}
