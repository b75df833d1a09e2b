package com.dorratra.util;

import com.dorratra.util.feedback.IModuleFeedbackChannel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 *	A little utility class that permits one to track ICloseable instances in a list
 *	and close them all out with a single operation.
 */
public class CloseableTracker
{
private final Collection fCloseables;
private volatile boolean fTorndown;

public CloseableTracker(IModuleFeedbackChannel feedbackChannel)
	{
	// A synchronized set, so a closeable added twice is tracked and closed once; the feedback
	// channel is not kept.
	fCloseables = Collections.synchronizedSet(new HashSet());
	}

/**
 * Returns false after teardown, having already closed the item, so the caller must not close it
 * again.
 */
public boolean addCloseable(final ICloseable closeable)
	{
	/**
	 *	If we're torn down, simply go ahead and close out the item
	 */
	if (fTorndown)
		{
		closeable.close();
		return false;
		}

	/**
	 *	The collection is a synchronized set, so adding to it is thread-safe.
	 */
	synchronized (fCloseables)
		{
		if (!fTorndown)
			{
			fCloseables.add(closeable);
			return true;
			}
		}
	closeable.close();
	return false;
	}

/**
	*	Closes all items in the list
	*/
public void closeAll()
	{
	ICloseable[] closeableArray = null;
	/**
	 *	Synchronized on the closeables is okay here, because we're not
	 *	going to be dealing with partial information.
	 */
	synchronized (fCloseables)
		{
		// Copy and clear under the set's own lock so items added concurrently are either in this
		// batch or left for the next one.
		closeableArray = (ICloseable[]) fCloseables.toArray(new ICloseable[fCloseables.size()]);
		fCloseables.clear();
		}

	if (closeableArray == null)
		{
		return;
		}

	// Closing happens outside the lock so a close() that re-enters the tracker cannot deadlock on
	// it.
	for (int i = 0; i < closeableArray.length; i++)
		{
		closeableArray[i].close();
		}
	}

/**
 *	Called during entity teardown, and will not permit any more tracking
 *	items to be added to the the list.
 */
public void teardown()
	{
	// Set before closing so any add racing with teardown closes its item itself instead of leaving
	// it tracked.
	fTorndown = true;
	closeAll();
	}

public boolean isTorndown()
	{
	return fTorndown;
	}

/**
 * @return an object that can be synchronized against.
 *	Entities that make use of this class may wish to mark their
 *	critical sections as synchronized against this object should
 *	they wish to synchronize against teardown.
 */
public Object getSynchronizationLock()
	{
	// The lock is the set itself, so it serializes with addCloseable() and closeAll().
	return fCloseables;
	}
}
