/*
 * Loads an IndexedProperties profile from the file named by a system property and reports each
 * step through the feedback channel as a localized message. The localizer and property key are
 * fixed at construction. The result is null when the property is unset or when any step throws.
 */
package com.dorratra.util.finder;

import com.dorratra.util.properties.IndexedProperties;
import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.wilyassert.Assertion;

import java.io.FileInputStream;

public class SystemEnvironmentProfileFinder implements IIndexedPropertiesFinder
{
private final IStringLocalizer fLocalizer;
private final String fProfilePathKey;

public SystemEnvironmentProfileFinder(IStringLocalizer stringLocalizer, String profilePathKey)
	{
	Assertion.wilyAssert(stringLocalizer != null);
	Assertion.wilyAssert(profilePathKey != null);

	fLocalizer = stringLocalizer;
	fProfilePathKey = profilePathKey;
	}

// Interface: IIndexedPropertiesFinder
// all methods are public and are inherited from the interface
public IndexedProperties IIndexedPropertiesFinder_findProperties(IIndexedPropertiesFinderFeedback feedbackChannel)
	{
	IndexedProperties returnProperties = null;
	String message = "";
	String path = null;
	try {
		message = fLocalizer.IStringLocalizer_getFormattedLocalizedString("Profile_Search_System_Property_Attempt_Message", fProfilePathKey);
		feedbackChannel.IIndexedPropertiesFinderFeedback_feedbackStatus(message);
		// When the property is unset, path stays null and the else branch reports a failure
		// without trying to open any file.
		path = System.getProperty(fProfilePathKey);
		if (path != null) {
			message = fLocalizer.IStringLocalizer_getFormattedLocalizedString("Profile_Search_System_Property_Attempt_With_Value_Message", path);
			feedbackChannel.IIndexedPropertiesFinderFeedback_feedbackStatus(message);
			// The object is created before the file is opened, so if opening or loading throws,
			// the catch below resets it to null and a half-filled profile is never returned.
			returnProperties = new IndexedProperties();
			// The input stream is closed after loading, also when loading fails.
			FileInputStream profileStream = new FileInputStream(path);
			try {
				returnProperties.load(profileStream);
				}
			finally {
				profileStream.close();
				}
			message = fLocalizer.IStringLocalizer_getFormattedLocalizedString("Profile_Search_System_Property_Succeeded_Message", path);
			feedbackChannel.IIndexedPropertiesFinderFeedback_feedbackSuccess(message);
			}
		else {
			message = fLocalizer.IStringLocalizer_getFormattedLocalizedString("Profile_Search_System_Property_Not_Found_Message", fProfilePathKey);
			feedbackChannel.IIndexedPropertiesFinderFeedback_feedbackFailure(message);
			}
	} catch (Throwable t) {
		// Here path is still null if the localizer or feedback call threw before the lookup. The
		// exception's message may itself be null.
		message = fLocalizer.IStringLocalizer_getFormattedLocalizedString("Profile_Search_System_Property_Failed_Message", path, t.getClass().getName(), t.getMessage());
		feedbackChannel.IIndexedPropertiesFinderFeedback_feedbackFailure(message);
		returnProperties = null;
		}
	return returnProperties;
	}
}
