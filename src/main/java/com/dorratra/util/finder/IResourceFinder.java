package com.dorratra.util.finder;

import com.dorratra.util.resource.IResource;

/**
 * Returns null when not found so a compound finder can try the next one.
 */
public interface IResourceFinder
{
/**
 * Attempts to find an IResource instance that some sort of loader can use.
 * The feedback is intended to be used as a status, or feedback, channel for the
 * search of the IResource instance.
 * @param feedbackChannel The feedback channel to use in searching for the requested IResource instance.
 * @return returns the IResource instance if found, or null if not found.
 */
public IResource IResourceFinder_findResource(IResourceFinderFeedback feedbackChannel);
}
