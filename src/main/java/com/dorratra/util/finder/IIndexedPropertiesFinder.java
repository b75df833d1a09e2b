package com.dorratra.util.finder;

import com.dorratra.util.properties.IndexedProperties;

/**
 * Returns null when not found, which lets compound finders move on to the next one.
 */
public interface IIndexedPropertiesFinder
{
/**
 * Attempts to find an Indexed Property instance that some sort of loader can use.
 * The feedback is intended to be used as a status, or feedback, channel for the
 * search of the Indexed Property instance.
 * @param feedbackChannel The feedback channel to use in searching for the requested IndexedProperties instance.
 * @return returns the IndexedProperties instance if found, or null if not found.
 */
public IndexedProperties IIndexedPropertiesFinder_findProperties(IIndexedPropertiesFinderFeedback feedbackChannel);
}
