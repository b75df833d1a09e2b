/*
 * Combines several resource finders into one that asks them in the order they were added and stops
 * at the first one that returns a resource. Every child reports its own progress to the same
 * feedback object.
 */
package com.dorratra.util.finder;

import com.dorratra.util.resource.IResource;
import com.dorratra.wilyassert.Assertion;

import java.util.Enumeration;
import java.util.Vector;

public class CompoundResourceFinder implements IResourceFinder {
    private final Vector fFinders = new Vector();

    public void addResourceFinder(IResourceFinder finder) {
        Assertion.wilyAssert(finder != null);
        // Null finders are never stored, so the search loop can call each element without a check.
        if (finder != null) {
            fFinders.addElement(finder);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dorratra.util.finder.IResourceFinder#IResourceFinder_findResource(com
     * .wily.util.finder.IResourceFinderFeedback)
     */
    @Override
    public IResource IResourceFinder_findResource(IResourceFinderFeedback feedback) {
        Enumeration finders = fFinders.elements();
        IResource resource = null;
        while (finders.hasMoreElements()) {

            IResourceFinder finder = (IResourceFinder) finders.nextElement();
            resource = finder.IResourceFinder_findResource(feedback);

            // With no finders added, or when every finder returns null, the loop runs out and null
            // is returned.
            if (resource != null)
                break;
        }
        return resource;
    }
}
