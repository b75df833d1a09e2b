package com.dorratra.util.event;

import java.util.Collection;

public class RemoveFromCollectionRunnable extends ACollectionElementRunnable {

    /**
     * Runnable for listtrackers that removes the element from the collection.
     *
     * @param collection    The collection containing the element.
     * @param element       The element to remove.
     */
    public RemoveFromCollectionRunnable(final Collection collection, final Object element) {
        super(collection, element);
    }

    /*
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Takes out one matching element as defined by the collection's own remove.
        getCollection().remove(getElement());
    }
}
