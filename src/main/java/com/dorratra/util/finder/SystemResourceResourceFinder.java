package com.dorratra.util.finder;

import com.dorratra.util.resource.IResource;
import com.dorratra.util.resource.SystemResourceBasedResource;
import com.dorratra.util.text.ALocalizableException;
import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.wilyassert.Assertion;

import java.io.InputStream;
import java.util.Properties;

/**
 * Class that finds system resources based on the system property value for a
 * designated system property. That is, the system property's value is presumed
 * to be the name of the embedded resource, which is then used as a system
 * resource to find the designated resource.
 */
public class SystemResourceResourceFinder implements IResourceFinder {

  private final String fSystemProperty;
  private final String fResourceToFindNameKey;

  /**
   * Constructor. Just creates an instance that will find an embedded resource
   * based on the supplied system property name. The system property value is
   * assumed to be the name of a system resource.
   *
   * @param systemProperty
   *          The name of the system property whose value is expected to be the
   *          name of a system resource. Must not be null.
   * @param resourceToFindNameKey
   *          Resource bundle key that refers to the User Interface (UI) text
   *          for the name of the resource being found. E.g., &quot;The
   *          Configuration File&quot; might be a reasonable value. Must not be
   *          null.
   */
  public SystemResourceResourceFinder(String systemProperty,
      String resourceToFindNameKey) {
    Assertion.wilyAssert(resourceToFindNameKey != null);
    Assertion.wilyAssert(systemProperty != null);
    fSystemProperty = systemProperty;
    fResourceToFindNameKey = resourceToFindNameKey;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.dorratra.util.finder.IResourceFinder#IResourceFinder_findResource(com.dorratra.util.finder.IResourceFinderFeedback)
   */
  @Override
  public IResource IResourceFinder_findResource(IResourceFinderFeedback feedback) {
    IResource resultResource = null;
    String statusMessage = ""; //$NON-NLS-1$
    // Used for exception messages, if any
    String resourcePath = null;
    // The localizer comes from the feedback object, so a null feedback fails here, before the try
    // block, and throws to the caller.
    IStringLocalizer localizer = feedback.IResourceFinderFeedback_getStringLocalizer();
    // Failures inside this block are reported through feedback and end with a null result.
    try {
      statusMessage = localizer
          .IStringLocalizer_getFormattedLocalizedString(
              "Resource_Finder_System_Property_Attempt_Message", //$NON-NLS-1$
              fResourceToFindNameKey, true,
              "Resource_Finder_Embedded_Resource_Type", true, fSystemProperty,
              false);
      feedback.IResourceFinderFeedback_feedbackStatus(statusMessage);
      // Look up the system property. If there is one, then its value is the
      // resource path to load in the next block.
      resourcePath = System.getProperty(this.fSystemProperty);
      // A missing system property is reported as a failure; no default resource name is tried.
      if (resourcePath != null) {
        statusMessage = localizer
            .IStringLocalizer_getFormattedLocalizedString(
                "Resource_Finder_Loader_Attempt_Message", //$NON-NLS-1$
                "Resource_Finder_Embedded_Resource_Type", true, //$NON-NLS-1$
                resourcePath, false);
        feedback.IResourceFinderFeedback_feedbackStatus(statusMessage);
        // Try to load the Properties using the IResource object. Failures
        // are caught by the exception handlers below and reported through
        // the feedback facility.
        resultResource = new SystemResourceBasedResource(resourcePath, localizer);
        // Make sure that we can load the full contents of the resource
        // successfully, so that the user can be made aware of any problems at
        // that level.
        Properties testStream = new Properties();
        // This only checks that the resource parses as properties; the Properties object is
        // discarded and the stream it reads is closed here.
        try (InputStream contents = resultResource.IResource_getContents()) {
          testStream.load(contents);
        }
        // Log success and exit
        statusMessage = localizer
            .IStringLocalizer_getFormattedLocalizedString(
                "Resource_Finder_Succeeded_Message", //$NON-NLS-1$
                "Resource_Finder_Embedded_Resource_Type", true, //$NON-NLS-1$
                resourcePath, false);
        // Success is reported only after the contents have been read in full.
        feedback.IResourceFinderFeedback_feedbackSuccess(statusMessage);
      } else {
        // The system property wasn't even found. Report it as a failure.
        statusMessage = localizer
            .IStringLocalizer_getFormattedLocalizedString(
                "Resource_Finder_Resource_Not_Found_Message", //$NON-NLS-1$
                fResourceToFindNameKey, true,
                "Resource_Finder_System_Property_Type", true); //$NON-NLS-1$
        // resultResource stays null on this path, so null is returned.
        feedback.IResourceFinderFeedback_feedbackFailure(statusMessage);
      }
    } catch (ALocalizableException ale) {
      // Could not load the specified system resource in the first place...
      ale.ILocalizableException_getLocalizableMessage().ILocalizableMessage_getLocalizedMessage(localizer);
      // Report that the resource wasn't found in that location.
      feedback.IResourceFinderFeedback_feedbackFailure(localizer
          .IStringLocalizer_getFormattedLocalizedString(
              "Resource_Finder_Resource_Not_Found_Message", //$NON-NLS-1$
              fResourceToFindNameKey, true,
              "Resource_Finder_Embedded_Resource_Type", true)); //$NON-NLS-1$
    } catch (Throwable t) {
      // Couldn't access the resource for some reason.
      // Log the specific condition.
      statusMessage = localizer
          .IStringLocalizer_getFormattedLocalizedString(
              "Resource_Finder_Failed_Message", //$NON-NLS-1$
              resourcePath, t.getClass().getName(), t.getMessage());
      feedback.IResourceFinderFeedback_feedbackFailure(statusMessage);
      // A resource created before the failure is dropped so that callers never get one that could
      // not be read.
      resultResource = null;
    }
    return resultResource;
  }
}
