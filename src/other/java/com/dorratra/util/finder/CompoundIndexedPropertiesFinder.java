package com.dorratra.util.finder;

import com.dorratra.util.properties.IndexedProperties;
import com.dorratra.wilyassert.Assertion;

import java.util.Enumeration;
import java.util.Vector;

/**
 *	This class represents a compound list of IIndexedPropertiesFinder instances that can be used
 * to contruct a search path, or ordered collection, for locating IndexedProperties instances.
 * Newly added IIndexedPropertiesFinder instances are added at the
 * tail of the list.
 */
public class CompoundIndexedPropertiesFinder implements IIndexedPropertiesFinder
{
private final Vector fFinders;
public CompoundIndexedPropertiesFinder()
	{
	fFinders = new Vector();
	}

/**
 * Adds an IIndexedPropertiesFinder instance to this CompoundIndexedPropertiesFinder instance's search path
 * @param propertiesFinder The IIndexedPropertiesFinder instance to add to the end of this CompoundIndexedPropertiesFinder instance's search path.
 */
public void addFinder(IIndexedPropertiesFinder propertiesFinder)
    {
	// A null finder trips the assertion and, if assertions do not stop execution, is silently
	// skipped.
	Assertion.wilyAssert(propertiesFinder != null);
	if (propertiesFinder != null) {
		fFinders.addElement(propertiesFinder);
	}
    }

// Interface: IIndexedPropertiesFinder
// all methods are public and are inherited from the interface
public IndexedProperties IIndexedPropertiesFinder_findProperties(IIndexedPropertiesFinderFeedback feedbackChannel)
	{
	// Finders are asked in insertion order; the first non-null result wins and later finders are
	// never called.
	IndexedProperties returnProperties = null;
	Enumeration finderEnum = fFinders.elements();
	while (finderEnum.hasMoreElements())
		{
		IIndexedPropertiesFinder finder = (IIndexedPropertiesFinder) finderEnum.nextElement();
		returnProperties = finder.IIndexedPropertiesFinder_findProperties(feedbackChannel);
		if (returnProperties != null)
			{
			break;
			}
		}
	// Null when the list is empty or every finder returned null.
	return returnProperties;
	}
}
