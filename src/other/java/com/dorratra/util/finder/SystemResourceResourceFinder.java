/*
 * Finds a resource whose location comes from a system property and wraps it in a
 * SystemResourceBasedResource. Before reporting success, it checks that the contents load as
 * java.util.Properties. Messages are built with the localizer the feedback channel supplies, and
 * each message argument is followed by a boolean flag that the localizer's formatting call takes.
 */
package com.dorratra.util.finder;

import com.dorratra.util.resource.IResource;
import com.dorratra.util.resource.SystemResourceBasedResource;
import com.dorratra.util.text.ALocalizableException;
import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.wilyassert.Assertion;

import java.util.Properties;

public class SystemResourceResourceFinder implements IResourceFinder
{
private final String fSystemProperty;
private final String fResourceToFindNameKey;

public SystemResourceResourceFinder(String systemPropertyWithLocationOfResource, String nameOfResourceToFind)
	{
	Assertion.wilyAssert(nameOfResourceToFind != null);
	Assertion.wilyAssert(systemPropertyWithLocationOfResource != null);

	fSystemProperty = systemPropertyWithLocationOfResource;
	fResourceToFindNameKey = nameOfResourceToFind;
	}

// Interface: IResourceFinder
// all methods are public and are inherited from the interface
public IResource IResourceFinder_findResource(IResourceFinderFeedback feedbackChannel)
	{
	IResource returnProperties = null;
	String message = "";
	String path = null;
	// The localizer is fetched outside the try block, so a failure in this call propagates to the
	// caller instead of being reported as feedback.
	IStringLocalizer localizer = feedbackChannel.IResourceFinderFeedback_getStringLocalizer();
	try {
		message = localizer.IStringLocalizer_getFormattedLocalizedString("Resource_Finder_System_Property_Attempt_Message", fResourceToFindNameKey, true, "Resource_Finder_Embedded_Resource_Type", true, fSystemProperty, false);
		feedbackChannel.IResourceFinderFeedback_feedbackStatus(message);
		// When the property is unset, the else branch reports the resource as not found, and null
		// is returned.
		path = System.getProperty(fSystemProperty);
		if (path != null) {
			message = localizer.IStringLocalizer_getFormattedLocalizedString("Resource_Finder_Loader_Attempt_Message", "Resource_Finder_Embedded_Resource_Type", true, path, false);
			feedbackChannel.IResourceFinderFeedback_feedbackStatus(message);
			// The resource is built before it is validated. Reading its contents into throwaway
			// Properties makes any read or parse failure throw, so the handlers below report it
			// instead of success.
			returnProperties = new SystemResourceBasedResource(path, localizer);
			// Verify the resource contents can be parsed as properties
			Properties tempProps = new Properties();
			tempProps.load(returnProperties.IResource_getContents());
			message = localizer.IStringLocalizer_getFormattedLocalizedString("Resource_Finder_Succeeded_Message", "Resource_Finder_Embedded_Resource_Type", true, path, false);
			feedbackChannel.IResourceFinderFeedback_feedbackSuccess(message);
			}
		else {
			message = localizer.IStringLocalizer_getFormattedLocalizedString("Resource_Finder_Resource_Not_Found_Message", fResourceToFindNameKey, true, "Resource_Finder_System_Property_Type", true);
			feedbackChannel.IResourceFinderFeedback_feedbackFailure(message);
			}
	}
	catch (ALocalizableException ale)
		{
		ale.ILocalizableException_getLocalizableMessage().ILocalizableMessage_getLocalizedMessage(localizer);
		message = localizer.IStringLocalizer_getFormattedLocalizedString("Resource_Finder_Resource_Not_Found_Message", fResourceToFindNameKey, true, "Resource_Finder_Embedded_Resource_Type", true);
		feedbackChannel.IResourceFinderFeedback_feedbackFailure(message);
		}
	catch (Throwable t)
		{
		// Here path is null if the failure came before the property lookup. Clearing the result
		// makes the caller see null, the same as when nothing was found.
		message = localizer.IStringLocalizer_getFormattedLocalizedString("Resource_Finder_Failed_Message", path, t.getClass().getName(), t.getMessage());
		feedbackChannel.IResourceFinderFeedback_feedbackFailure(message);
		returnProperties = null;
		}
	return returnProperties;
	}
}
