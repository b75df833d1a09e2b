package com.dorratra.util.finder;

import com.dorratra.util.properties.IndexedProperties;
import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.wilyassert.Assertion;

import java.io.FileInputStream;

/**
 * Class that finds a properties profile (e.g., config, properties, or
 * preferences file) based on the system property value for a specified system
 * property. That is, the system property's value is treated as the profile's
 * pathname, which is used as a system file resource.
 */
public class SystemEnvironmentProfileFinder implements
    IIndexedPropertiesFinder {

  private final IStringLocalizer fLocalizer;
  private final String fProfilePathKey;

  /**
   * Constructor. Just creates an instance that will find a properties profile
   * based on the supplied system property name.
   * 
   * @param local
   *          Message localizer used to build the status messages that are
   *          reported to the <code>IIndexedPropertiesFinderFeedback</code>
   *          passed in to attempts to find the properties resource. Must not
   *          be null.
   * @param profilePathKey
   *          The system property whose value is the path of the properties
   *          resource. For instance, if the system property is
   *          &quot;MyProgram.ProfileResource&quot;, then the actual properties
   *          resource will be at the file-system pathname obtained by
   *          <code>System.getProperty(profilePathKey)</code>. Must not be
   *          null.
   */
  public SystemEnvironmentProfileFinder(IStringLocalizer local,
      String profilePathKey) {
    Assertion.wilyAssert(local != null);
    Assertion.wilyAssert(profilePathKey != null);
    fLocalizer = local;
    fProfilePathKey = profilePathKey;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dorratra.util.finder.IIndexedPropertiesFinder#IIndexedPropertiesFinder_findProperties(com.dorratra.util.finder.IIndexedPropertiesFinderFeedback)
   */
  @Override
  public IndexedProperties IIndexedPropertiesFinder_findProperties(
      IIndexedPropertiesFinderFeedback feedback) {
    // Null here means no profile was loaded; every failure path, including a missing system
    // property, returns null rather than throwing.
    IndexedProperties resultProps = null;
    String statusMessage = ""; //$NON-NLS-1$
    // Used for exception messages, if any
    String profilePath = null;
    // Everything that follows, including the localizer and feedback calls, is wrapped so that any
    // Throwable is reported as a failure instead of reaching the caller.
    try {
      statusMessage = fLocalizer
          .IStringLocalizer_getFormattedLocalizedString(
              "Profile_Search_System_Property_Attempt_Message", //$NON-NLS-1$
              fProfilePathKey);
      feedback.IIndexedPropertiesFinderFeedback_feedbackStatus(statusMessage);
      // The property value is used as a plain file-system path, relative to the working directory
      // when it is not absolute, not as a classpath resource.
      profilePath = System.getProperty(fProfilePathKey);
      // If a value was found, then try to load the profile from that path
      if (profilePath != null) {
        statusMessage = fLocalizer
            .IStringLocalizer_getFormattedLocalizedString(
                "Profile_Search_System_Property_Attempt_With_Value_Message", //$NON-NLS-1$
                profilePath);
        feedback
            .IIndexedPropertiesFinderFeedback_feedbackStatus(statusMessage);
        // Try to load the profile using a FileInputStream
        resultProps = new IndexedProperties();
        // An empty or unreadable file throws here, so resultProps, already created, must be reset
        // to null in the handler below.
        FileInputStream profileStream = new FileInputStream(profilePath);
        try {
          resultProps.load(profileStream);
        } finally {
          profileStream.close();
        }
        // Log success and exit
        statusMessage = fLocalizer
            .IStringLocalizer_getFormattedLocalizedString(
                "Profile_Search_System_Property_Succeeded_Message", //$NON-NLS-1$
                profilePath);
        // Success is reported only after the whole profile has loaded.
        feedback
            .IIndexedPropertiesFinderFeedback_feedbackSuccess(statusMessage);
      } else {
        // The system property wasn't even found. Report it as a failure.
        statusMessage = fLocalizer
            .IStringLocalizer_getFormattedLocalizedString(
                "Profile_Search_System_Property_Not_Found_Message", //$NON-NLS-1$
                fProfilePathKey);
        feedback
            .IIndexedPropertiesFinderFeedback_feedbackFailure(statusMessage);
      }
    } catch (Throwable t) {
      // Couldn't access the file for some reason, most likely a
      // java.io.FileNotFoundException exception.
      // Log the specific condition.
      statusMessage = fLocalizer
          .IStringLocalizer_getFormattedLocalizedString(
              "Profile_Search_System_Property_Failed_Message", //$NON-NLS-1$
              profilePath, t.getClass().getName(), t.getMessage());
      // profilePath is still null here when the failure came before or during the system property
      // lookup, so the message must tolerate a null path argument.
      feedback.IIndexedPropertiesFinderFeedback_feedbackFailure(statusMessage);
      // Clear any partly loaded properties so that a half-read profile is never returned.
      resultProps = null;
    }
    return resultProps;
  }

}
