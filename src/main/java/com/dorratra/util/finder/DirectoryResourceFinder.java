/*
 * Looks for a named file inside a fixed directory and returns it as a file-based resource once it
 * has been opened successfully. Each lookup reports an attempt and then either success or failure
 * through the feedback object and its localizer. Any throwable raised while building or opening
 * the resource is caught and turned into a null result, so this finder can sit in a
 * CompoundResourceFinder chain that moves on to the next finder.
 */
package com.dorratra.util.finder;

import com.dorratra.util.io.ExtendedFile;
import com.dorratra.util.resource.FileBasedResource;
import com.dorratra.util.resource.IResource;
import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.wilyassert.Assertion;

import java.io.IOException;
import java.io.InputStream;

public class DirectoryResourceFinder implements IResourceFinder {
    private final String fDirectoryName;

    private final String fFileName;

    private final String fResourceToFindNameKey;

    public DirectoryResourceFinder(String directoryName, String fileName,
            String resourceToFindNameKey) {
        Assertion.wilyAssert(directoryName != null);
        Assertion.wilyAssert(fileName != null);
        Assertion.wilyAssert(resourceToFindNameKey != null);
        fDirectoryName = directoryName;
        fFileName = fileName;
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
        String statusMessage = "";
        InputStream testStream = null;
        ExtendedFile directory = new ExtendedFile(fDirectoryName);
        // The path is built outside the try, so a failure here is not turned into a feedback
        // message; fullPath is the path shown in the attempt and success messages and the one
        // handed to the resource.
        ExtendedFile file = new ExtendedFile(directory, fFileName);
        String fullPath = file.getAbsolutePath();

        IStringLocalizer localizer = feedback.IResourceFinderFeedback_getStringLocalizer();

        try {
            // Try to load the file as a File Based resource
            statusMessage = localizer
                    .IStringLocalizer_getFormattedLocalizedString(
                            "Resource_Finder_Working_Directory_Attempt_Message", //$NON-NLS-1$
                            fResourceToFindNameKey, true, fullPath, false);
            feedback.IResourceFinderFeedback_feedbackStatus(statusMessage);

            resultResource = new FileBasedResource(fullPath);
            // The stream is opened only to prove the file can be read; it is closed in the finally
            // block and the resource object itself is what gets returned.
            testStream = resultResource.IResource_getContents();
            statusMessage = localizer.IStringLocalizer_getFormattedLocalizedString(
                    "Resource_Finder_Succeeded_Message", fFileName, fullPath); //$NON-NLS-1$
            feedback.IResourceFinderFeedback_feedbackSuccess(statusMessage);

        } catch (Throwable t) {
            statusMessage = localizer.IStringLocalizer_getFormattedLocalizedString(
                    "Resource_Finder_Failed_Message", fResourceToFindNameKey, //$NON-NLS-1$
                    true, t.getClass().getName(), false, t.getMessage(), false);
            feedback.IResourceFinderFeedback_feedbackFailure(statusMessage);
            // The resource may already have been constructed when opening its contents threw, so
            // it is cleared to make the failure return null.
            resultResource = null;
        } finally {
            // Make sure you close the stream!
            if (testStream != null)
                try {
                    // Errors on close are ignored so they cannot replace the result already
                    // chosen.
                    testStream.close();
                } catch (IOException e) {
                }
        }
        return resultResource;
    }
}
