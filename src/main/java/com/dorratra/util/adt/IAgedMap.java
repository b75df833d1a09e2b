package com.dorratra.util.adt;

/**
 * A map whose entries are dropped once they have aged.
 */
public interface IAgedMap {
	public Object getAged(Object key);

	public void addAged(Object key, Object value);
}
