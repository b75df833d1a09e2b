package com.dorratra.util.finder;

import com.dorratra.util.properties.IndexedProperties;
import com.dorratra.wilyassert.Assertion;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Tries its finders in the order they were added.
 */
public class CompoundIndexedPropertiesFinder implements IIndexedPropertiesFinder {
    private final Vector fFinders = new Vector();

    public void addFinder(IIndexedPropertiesFinder finder) {
        Assertion.wilyAssert(finder != null);
        // A null finder is skipped even when assertions are off, so the loop never has to handle
        // null.
        if (finder != null) {
            fFinders.addElement(finder);
        }
    }

    /**
     * Finds properties by asking each added finder in turn, returning the
     * first non-null result.
     * 
     * @param feedback
     *            is the source to listen to events that notify an observer of
     *            the progress of its properties search process.
     */
    @Override
    public IndexedProperties IIndexedPropertiesFinder_findProperties(
            IIndexedPropertiesFinderFeedback feedback) {
        Enumeration finders = fFinders.elements();
        IndexedProperties properties = null;
        while (finders.hasMoreElements()) {

            IIndexedPropertiesFinder finder = (IIndexedPropertiesFinder) finders.nextElement();
            // Each finder reports its own progress to the shared feedback before the next one is
            // tried.
            properties = finder.IIndexedPropertiesFinder_findProperties(feedback);

            // The first non-null result wins and later finders are never asked; with no finders,
            // or all failing, the result is null.
            if (properties != null)
                break;
        }
        return properties;
    }
}
