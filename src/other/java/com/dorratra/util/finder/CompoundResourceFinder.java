package com.dorratra.util.finder;

import com.dorratra.util.resource.IResource;
import com.dorratra.wilyassert.Assertion;

import java.util.Enumeration;
import java.util.Vector;

/**
 *	This class represents a compound list of IResourceFinder instances that can be used
 * to contruct a search path, or ordered collection, for locating IResource instances.
 * Newly added IResourceFinder instances are added at the
 * tail of the list.
 */
public class CompoundResourceFinder implements IResourceFinder
{
private final Vector fFinders;
public CompoundResourceFinder()
	{
	fFinders = new Vector();
	}

/**
 * Adds an IResourceFinder instance to this CompoundResourceFinder instance's search path
 * @param resourceFinder The IResourceFinder instance to add to the end of this CompoundResourceFinder instance's search path.
 */
public void addResourceFinder(IResourceFinder resourceFinder)
    {
	// A null finder trips the assertion and is otherwise ignored rather than stored.
	Assertion.wilyAssert(resourceFinder != null);
	if (resourceFinder != null) {
		fFinders.addElement(resourceFinder);
	}
    }

// Interface: IResourceFinder
// all methods are public and are inherited from the interface
public IResource IResourceFinder_findResource(IResourceFinderFeedback feedbackChannel)
	{
	// First finder in insertion order to return non-null wins; remaining finders are not
	// consulted.
	IResource returnResource = null;
	Enumeration finderEnum = fFinders.elements();
	while (finderEnum.hasMoreElements())
		{
		IResourceFinder finder = (IResourceFinder) finderEnum.nextElement();
		returnResource = finder.IResourceFinder_findResource(feedbackChannel);
		if (returnResource != null)
			{
			break;
			}
		}
	// Null if no finder is registered or none found the resource.
	return returnResource;
	}
}
