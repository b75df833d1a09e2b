package com.dorratra.util.finder;

import com.dorratra.util.io.ExtendedFile;
import com.dorratra.util.resource.FileBasedResource;
import com.dorratra.util.resource.IResource;
import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.wilyassert.Assertion;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

/**
 * Looks for fFileName under fSubFolder, taken relative to the directory that holds agent.jar.
 */
public class AgentJarDirectoryBasedResourceFinder implements IResourceFinder {
    private final String fFileName;

    private final String fResourceToFindNameKey;

    private final String fSubFolder;

    public AgentJarDirectoryBasedResourceFinder(String subFolder, String fileName,
            String resourceToFindNameKey) {
        Assertion.wilyAssert(resourceToFindNameKey != null);
        Assertion.wilyAssert(fileName != null);
        fSubFolder = subFolder;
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

        IStringLocalizer localizer = feedback.IResourceFinderFeedback_getStringLocalizer();
        try {
            // check if we can find the directory containing the agent jar
            String agentJarDirectory = this.IResourceFinder_findAgentJarLocation(feedback);
            // The two parts are joined by plain concatenation, so fSubFolder needs no leading
            // separator since jarDir ends just before agent.jar; a null fSubFolder becomes the
            // text "null".
            String extensionDirectory = agentJarDirectory + fSubFolder;
            ExtendedFile directory = new ExtendedFile(extensionDirectory);
            ExtendedFile file = new ExtendedFile(directory, fFileName);
            String fullPath = file.getAbsolutePath();

            // Try to load the file as a File Based resource
            statusMessage = localizer
                    .IStringLocalizer_getFormattedLocalizedString(
                            "Resource_Finder_Working_Directory_Attempt_Message", //$NON-NLS-1$
                            fResourceToFindNameKey, true, fullPath, false);
            feedback.IResourceFinderFeedback_feedbackStatus(statusMessage);

            resultResource = new FileBasedResource(fullPath);
            // Opening the contents checks that the file can actually be read; the stream is only a
            // probe and is closed in finally.
            testStream = resultResource.IResource_getContents();
            statusMessage = localizer.IStringLocalizer_getFormattedLocalizedString(
                    "Resource_Finder_Succeeded_Message", fFileName, fullPath); //$NON-NLS-1$
            feedback.IResourceFinderFeedback_feedbackSuccess(statusMessage);

        } catch (Throwable t) {
            statusMessage = localizer.IStringLocalizer_getFormattedLocalizedString(
                    "Resource_Finder_Failed_Message", fResourceToFindNameKey, //$NON-NLS-1$
                    true, t.getClass().getName(), false, t.getMessage(), false);
            feedback.IResourceFinderFeedback_feedbackFailure(statusMessage);
            // Any failure, including a null jar directory, is reported to feedback and gives null,
            // so a compound finder moves on to the next finder.
            resultResource = null;
        } finally {
            // Make sure you close the stream!
            if (testStream != null)
                try {
                    testStream.close();
                } catch (IOException e) {
                }
        }
        return resultResource;
    }

    public String IResourceFinder_findAgentJarLocation(IResourceFinderFeedback feedback) {
        String jarDir = null;
        String statusMessage = "";
        IStringLocalizer localizer = feedback.IResourceFinderFeedback_getStringLocalizer();

        try {
            // This class is loaded from the agent jar, so the part of its
            // path before agent.jar is the directory to look in.
            URL urlPath = AgentJarDirectoryBasedResourceFinder.class
                    .getResource(AgentJarDirectoryBasedResourceFinder.class.getSimpleName()
                            + ".class");
            String classPath = urlPath.getPath();

            if (classPath != null && classPath.length() > 1) {
                String loweCasePath = classPath.toLowerCase();
                int indexOfAgentJar = loweCasePath.indexOf("agent.jar");
                int indexOfFile = loweCasePath.indexOf("file:/");
                // For a jar URL path like file:/opt/x/agent.jar!/..., the file URI before agent.jar
                // gives /opt/x/ (C:\x\ on Windows); if agent.jar is not in the path the index is -1 and
                // substring throws, which the catch turns into a failure report and a null result.
                jarDir = new File(new URI(classPath.substring(indexOfFile, indexOfAgentJar))).getPath() + File.separator;
            }

            // Success is reported even when the path was too short and jarDir stayed null.
            statusMessage = localizer.IStringLocalizer_getFormattedLocalizedString(
                    "Resource_Finder_Succeeded_Message", "agent.jar", jarDir); //$NON-NLS-1$
            feedback.IResourceFinderFeedback_feedbackSuccess(statusMessage);

        } catch (Throwable t) {
            statusMessage = localizer.IStringLocalizer_getFormattedLocalizedString(
                    "Resource_Finder_Failed_Message", fResourceToFindNameKey, //$NON-NLS-1$
                    true, t.getClass().getName(), false, t.getMessage(), false);
            feedback.IResourceFinderFeedback_feedbackFailure(statusMessage);
        }
        return jarDir;
    }

}
