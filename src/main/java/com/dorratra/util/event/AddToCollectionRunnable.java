/*
 * Runnable that adds one element to a collection when it is run.
 */
package com.dorratra.util.event;

import java.util.Collection;

public class AddToCollectionRunnable extends ACollectionElementRunnable {
	public AddToCollectionRunnable(Collection c, Object element) {
		super(c, element);
	}

	public void run() {
		getCollection().add(getElement());
	}
}
