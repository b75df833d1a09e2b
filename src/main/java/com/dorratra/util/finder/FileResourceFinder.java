/*
 * Resolves a resource whose file path is taken from a system property, wraps it as a file-based
 * resource and opens it once to confirm it can be read. Progress and outcome are reported through
 * the feedback object and its localizer. An unset property is reported as a failure and gives a
 * null result, and any throwable raised during the lookup is caught, reported and also gives null,
 * so the finder can sit in a CompoundResourceFinder chain.
 */
package com.dorratra.util.finder;

import com.dorratra.util.resource.FileBasedResource;
import com.dorratra.util.resource.IResource;
import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.wilyassert.Assertion;

import java.io.IOException;
import java.io.InputStream;

public class FileResourceFinder implements IResourceFinder {
    /**
     * Holds the name of the system property, not the path itself; the path is read from it on each
     * lookup.
     */
    private final String fSystemProperty;

    private final String fResourceToFindNameKey;

    public FileResourceFinder(String systemProperty, String resourceToFindNameKey) {
        Assertion.wilyAssert(systemProperty != null);
        Assertion.wilyAssert(resourceToFindNameKey != null);
        fSystemProperty = systemProperty;
        fResourceToFindNameKey = resourceToFindNameKey;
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
        IResource resultResource = null;
        InputStream testStream = null;
        String statusMessage = "";
        // Declared outside the try so the failure message can include the path; it is still null
        // if the failure came before the property was read.
        String filePath = null;
        IStringLocalizer localizer = feedback.IResourceFinderFeedback_getStringLocalizer();
        try {
            statusMessage = localizer
                    .IStringLocalizer_getFormattedLocalizedString(
                            "Resource_Finder_Loader_System_Property_Attempt_Message",//$NON-NLS-1$
                            fResourceToFindNameKey, true, fSystemProperty, false);
            feedback.IResourceFinderFeedback_feedbackStatus(statusMessage);

            // Read on every call, so a property set or changed between calls is used by the next
            // lookup.
            filePath = System.getProperty(fSystemProperty);
            if (filePath != null) {
                statusMessage = localizer.IStringLocalizer_getFormattedLocalizedString(
                        "Resource_Finder_Loader_Attempt_Message", //$NON-NLS-1$
                        "Resource_Finder_File_Type", true, //$NON-NLS-1$
                        filePath, false);
                feedback.IResourceFinderFeedback_feedbackStatus(statusMessage);

                resultResource = new FileBasedResource(filePath);
                // Opening the stream only checks that the file is readable; the stream is closed
                // in the finally block and the resource object is returned.
                testStream = resultResource.IResource_getContents();
                statusMessage = localizer.IStringLocalizer_getFormattedLocalizedString(
                        "Resource_Finder_Succeeded_Message", "Resource_Finder_File_Type", //$NON-NLS-1$ //$NON-NLS-2$
                        true, filePath, false);
                feedback.IResourceFinderFeedback_feedbackSuccess(statusMessage);
            } else {
                statusMessage = localizer.IStringLocalizer_getFormattedLocalizedString(
                        "Resource_Finder_Resource_Not_Found_Message", //$NON-NLS-1$
                        fResourceToFindNameKey,
                        true,
                        "Resource_Finder_System_Property_Type", //$NON-NLS-1$
                        true);
                // No exception is thrown for an unset property; resultResource stays null, so the
                // method returns null.
                feedback.IResourceFinderFeedback_feedbackFailure(statusMessage);
            }
        } catch (Throwable t) {
            statusMessage = localizer.IStringLocalizer_getFormattedLocalizedString(
                    "Resource_Finder_Failed_Message", //$NON-NLS-1$
                    filePath, t.getClass().getName(), t.getMessage());

            feedback.IResourceFinderFeedback_feedbackFailure(statusMessage);
            // The resource may already exist when opening its contents fails, so it is cleared so
            // that the failure returns null.
            resultResource = null;
        } finally {
            // Make sure you close the stream!
            if (testStream != null)
                try {
                    // Errors on close are swallowed so they cannot override the outcome already
                    // decided.
                    testStream.close();
                } catch (IOException e) {
                }
        }
        return resultResource;
    }
}
