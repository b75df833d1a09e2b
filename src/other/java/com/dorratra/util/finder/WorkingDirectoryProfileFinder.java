/*
 * Loads an IndexedProperties profile from a file name that, when relative, resolves against the
 * working directory, and reports progress through the feedback channel. The canonical path is used
 * only in messages. The file itself is opened by the name as given. Any exception produces a
 * failure message and a null result.
 */
package com.dorratra.util.finder;

import com.dorratra.util.io.ExtendedFile;
import com.dorratra.util.properties.IndexedProperties;
import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.wilyassert.Assertion;

import java.io.FileInputStream;

public class WorkingDirectoryProfileFinder implements IIndexedPropertiesFinder
{
private final IStringLocalizer fLocalizer;
private final String fProfileFileName;

public WorkingDirectoryProfileFinder(IStringLocalizer stringLocalizer, String profileFileName)
	{
	Assertion.wilyAssert(stringLocalizer != null);
	Assertion.wilyAssert(profileFileName != null);

	fLocalizer = stringLocalizer;
	fProfileFileName = profileFileName;
	}

// Interface: IIndexedPropertiesFinder
// all methods are public and are inherited from the interface
public IndexedProperties IIndexedPropertiesFinder_findProperties(IIndexedPropertiesFinderFeedback feedbackChannel)
	{
	IndexedProperties returnProperties = null;
	String message = "";
	ExtendedFile tempFile = new ExtendedFile(fProfileFileName);
	// This is computed before the try block, so it is not covered by the catch below.
	String fullPath = tempFile.safeGetCanonicalPath();
	try {
		message = fLocalizer.IStringLocalizer_getFormattedLocalizedString("Profile_Search_Working_Directory_Attempt_Message", fullPath);
		feedbackChannel.IIndexedPropertiesFinderFeedback_feedbackStatus(message);
		returnProperties = new IndexedProperties();
		// The stream is closed after loading; a missing or unreadable file throws and is reported as
		// failure below.
		try (FileInputStream profileStream = new FileInputStream(fProfileFileName)) { returnProperties.load(profileStream); }
		message = fLocalizer.IStringLocalizer_getFormattedLocalizedString("Profile_Search_Working_Directory_Succeeded_Message", fullPath);
		// Success is announced on the status call, not on feedbackSuccess.
		feedbackChannel.IIndexedPropertiesFinderFeedback_feedbackStatus(message);
	} catch (Throwable t) {
		message = fLocalizer.IStringLocalizer_getFormattedLocalizedString("Profile_Search_Working_Directory_Failed_Message", fullPath, t.getClass().getName(), t.getMessage());
		feedbackChannel.IIndexedPropertiesFinderFeedback_feedbackFailure(message);
		// Clears a possibly half-loaded profile so callers only ever receive a fully loaded one or
		// null.
		returnProperties = null;
		}
	return returnProperties;
	}
}
