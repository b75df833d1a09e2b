package com.dorratra.util.finder;

import com.dorratra.util.io.ExtendedFile;
import com.dorratra.util.resource.FileBasedResource;
import com.dorratra.util.resource.IResource;
import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.wilyassert.Assertion;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class that finds a file resource in a given directory (such as the
 * &quot;<code>wily</code>&quot; directory).
 */
public class WilyDirectoryResourceFinder implements IResourceFinder {

  private final String fDirectoryName;
  private final String fFileName;
  private final String fResourceToFindNameKey;

  /**
   * Constructor. Just creates an instance that will specifically find the
   * directory and file pathname supplied in the argument list.
   * 
   * @param baseDirectoryName
   *          Name of the directory containing the file.
   * @param fileName
   *          The name of the file, without any path information, that is the
   *          file resource being found. Must not be <code>null</code>.
   * @param resourceToFindNameKey
   *          Resource bundle key that refers to the User Interface (UI) text
   *          for the name of the resource being found. E.g., 'The
   *          Configuration File' might be a reasonable value. Must not be
   *          null.
   */
  public WilyDirectoryResourceFinder(String baseDirectoryName, String fileName,
      String resourceToFindNameKey) {
    Assertion.wilyAssert(resourceToFindNameKey != null);
    Assertion.wilyAssert(fileName != null);
    fDirectoryName = baseDirectoryName;
    fFileName = fileName;
    fResourceToFindNameKey = resourceToFindNameKey;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dorratra.util.finder.IResourceFinder#IResourceFinder_findResource(com.dorratra.util.finder.IResourceFinderFeedback)
   */
  @Override
  public IResource IResourceFinder_findResource(
      IResourceFinderFeedback feedback) {
    IResource resultResource = null;
    String statusMessage = ""; //$NON-NLS-1$
    // Stream used to test that the file can be read
    InputStream testStream = null;
    // Set up the base directory
    ExtendedFile wilyDirectory = new ExtendedFile(fDirectoryName);
    // Now set up the File object that points to the file
    ExtendedFile propertyFile = new ExtendedFile(wilyDirectory, fFileName);
    // Find the pathname of this file
    String pathname = propertyFile.safeGetCanonicalPath();
    // As with the other finders, a null feedback throws here, outside the try block.
    IStringLocalizer localizer = feedback.IResourceFinderFeedback_getStringLocalizer();
    try {
      statusMessage = localizer
          .IStringLocalizer_getFormattedLocalizedString(
              "Resource_Finder_Working_Directory_Attempt_Message", //$NON-NLS-1$
              fResourceToFindNameKey, true, pathname, false);
      feedback.IResourceFinderFeedback_feedbackStatus(statusMessage);
      // Try to open the file using the IResource object. Failures are caught
      // by the exception handler below and reported through the feedback
      // facility.
      resultResource = new FileBasedResource(pathname);
      // Make sure that we can open the stream successfully, so that the user
      // can be made aware of any problems at that level.
      testStream = resultResource.IResource_getContents();
      // Log success and exit
      statusMessage = localizer
          .IStringLocalizer_getFormattedLocalizedString(
              "Resource_Finder_Succeeded_Message", fFileName, pathname); //$NON-NLS-1$
      // The success message is formatted with fFileName and pathname as its arguments, unlike the
      // attempt message, which uses the resource key and flags.
      feedback.IResourceFinderFeedback_feedbackSuccess(statusMessage);
    } catch (Throwable t) {
      // Couldn't access the file for some reason, most likely a
      // java.io.FileNotFoundException exception.
      // Log the specific condition.
      statusMessage = localizer
          .IStringLocalizer_getFormattedLocalizedString(
              "Resource_Finder_Failed_Message", //$NON-NLS-1$
              fResourceToFindNameKey, true, t.getClass().getName(), false,
              t.getMessage(), false);
      feedback.IResourceFinderFeedback_feedbackFailure(statusMessage);
      resultResource = null;
    } finally {
      // The stream is null when construction or opening failed, so close only what was opened;
      // close errors must not hide the result already chosen.
      if (testStream != null) {
        try {
          testStream.close();
        } catch (IOException e) {
          // Ignored
        }
      }
    }
    return resultResource;
  }
}
