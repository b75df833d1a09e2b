package com.dorratra.util.finder;

import com.dorratra.util.io.ExtendedFile;
import com.dorratra.util.properties.IndexedProperties;
import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.wilyassert.Assertion;

import java.io.FileInputStream;

/**
 * Class that finds the specified properties profile (e.g., config, properties,
 * or preferences file) relative to the directory in which the program was
 * started.
 */
public class WorkingDirectoryProfileFinder implements IIndexedPropertiesFinder {

  private final IStringLocalizer fLocalizer;
  private final String fProfileFileName;

  /**
   * Constructor. Just creates an instance that will find a properties profile
   * based on the supplied file name.
   * 
   * @param local
   *          Message localizer used to build the status messages that are
   *          reported to the <code>IIndexedPropertiesFinderFeedback</code>
   *          passed in to attempts to find the properties resource. Must not
   *          be null.
   * @param profileFileName
   *          The raw filename of the profile file, without any path
   *          information, used to find the profile on the current working
   *          directory. Must not be null.
   */
  public WorkingDirectoryProfileFinder(IStringLocalizer local,
      String profileFileName) {
    Assertion.wilyAssert(local != null);
    Assertion.wilyAssert(profileFileName != null);
    fLocalizer = local;
    fProfileFileName = profileFileName;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dorratra.util.finder.IIndexedPropertiesFinder#IIndexedPropertiesFinder_findProperties(com.dorratra.util.finder.IIndexedPropertiesFinderFeedback)
   */
  @Override
  public IndexedProperties IIndexedPropertiesFinder_findProperties(
      IIndexedPropertiesFinderFeedback feedback) {
    IndexedProperties resultProps = null;
    String statusMessage = ""; //$NON-NLS-1$
    // The canonical path is used only in messages; the load below opens fProfileFileName relative
    // to the working directory.
    String fullPath = new ExtendedFile(fProfileFileName).safeGetCanonicalPath();
    try {
      statusMessage = fLocalizer
          .IStringLocalizer_getFormattedLocalizedString(
              "Profile_Search_Working_Directory_Attempt_Message", //$NON-NLS-1$
              fullPath);
      feedback.IIndexedPropertiesFinderFeedback_feedbackStatus(statusMessage);
      // Try to load the profile using a FileInputStream
      resultProps = new IndexedProperties();
      // resultProps is set to null again on failure, so a partly loaded profile is never returned.
      try (FileInputStream in = new FileInputStream(fProfileFileName)) {
        resultProps.load(in);
      }
      // Log success and exit
      statusMessage = fLocalizer
          .IStringLocalizer_getFormattedLocalizedString(
              "Profile_Search_Working_Directory_Succeeded_Message", //$NON-NLS-1$
              fullPath);
      // Success goes through feedbackStatus, not feedbackSuccess as in the other finders.
      feedback.IIndexedPropertiesFinderFeedback_feedbackStatus(statusMessage);
    } catch (Throwable t) {
      // Couldn't access the file for some reason, most likely a
      // java.io.FileNotFoundException exception.
      // Log the specific condition.
      statusMessage = fLocalizer
          .IStringLocalizer_getFormattedLocalizedString(
              "Profile_Search_Working_Directory_Failed_Message", //$NON-NLS-1$
              fullPath, t.getClass().getName(), t.getMessage());
      feedback.IIndexedPropertiesFinderFeedback_feedbackFailure(statusMessage);
      resultProps = null;
    }
    return resultProps;
  }

}
