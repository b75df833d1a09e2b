package com.dorratra.util.event;

import java.util.Collection;

/**
 * A runnable that does something with one element of a collection.
 */
public abstract class ACollectionElementRunnable implements Runnable {

	private final Collection fCollection;

	private final Object fElement;

	public ACollectionElementRunnable(Collection collection, Object element) {
		fCollection = collection;
		fElement = element;
	}

	protected Collection getCollection() {
		return fCollection;
	}

	protected Object getElement() {
		return fElement;
	}
}
