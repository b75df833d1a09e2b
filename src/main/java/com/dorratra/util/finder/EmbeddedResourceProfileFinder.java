/*
 * Loads an IndexedProperties profile as a classpath resource through a chosen class. The resource
 * name comes from a system property when one is set, otherwise from the package of that class plus
 * the profile file name. The nested catches separate failures that happen once the resource name
 * is known from earlier ones, so the failure message can include the name. A missing resource or
 * any throwable yields null after a failure report, letting a CompoundIndexedPropertiesFinder try
 * its next finder.
 */
package com.dorratra.util.finder;

import com.dorratra.util.properties.IndexedProperties;
import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.wilyassert.Assertion;

import java.io.InputStream;

public class EmbeddedResourceProfileFinder implements IIndexedPropertiesFinder {
    private final IStringLocalizer fLocalizer;

    private final String fProfileFileName;

    private final String fProfileResourceLocationKey;

    /**
     * Its getResourceAsStream performs the lookup, and its package gives the default resource
     * path.
     */
    private final Class fSourceLoaderClass;

    public EmbeddedResourceProfileFinder(IStringLocalizer local, String profileFileName,
            String profileResourceLocationKey) {
        // Defaults to this class, so the profile is sought in this class's package on its
        // classpath.
        this(local, profileFileName, profileResourceLocationKey,
                EmbeddedResourceProfileFinder.class);
    }

    public EmbeddedResourceProfileFinder(IStringLocalizer local, String profileFileName,
            String profileResourceLocationKey, Class sourceLoaderClass) {
        Assertion.wilyAssert(local != null);
        Assertion.wilyAssert(profileFileName != null);
        Assertion.wilyAssert(profileResourceLocationKey != null);
        Assertion.wilyAssert(sourceLoaderClass != null);
        fLocalizer = local;
        fProfileFileName = profileFileName;
        fProfileResourceLocationKey = profileResourceLocationKey;
        fSourceLoaderClass = sourceLoaderClass;
    }

    @Override
    public IndexedProperties IIndexedPropertiesFinder_findProperties(
            IIndexedPropertiesFinderFeedback feedback) {
        IndexedProperties resultProps = null;
        String statusMessage = "";

        try {
            // Use the resource loader to find the profile.
            statusMessage = fLocalizer
                    .IStringLocalizer_getLocalizedString("Profile_Search_Resource_Loader_Attempt_Message"); //$NON-NLS-1$
            feedback.IIndexedPropertiesFinderFeedback_feedbackStatus(statusMessage);

            // First check for a system property name for resource
            String resource = System.getProperty(fProfileResourceLocationKey);

            if (resource == null) {
                // If no property name is specified, check if it is in a file in
                // this binary's classpath
                resource = "/" + fSourceLoaderClass.getName().substring(0,
                        fSourceLoaderClass.getName().lastIndexOf('.') + 1);
                resource = resource.replace('.', '/') + fProfileFileName;
            }

            // The failure message in this inner catch can name the resource; the outer catch only
            // covers earlier failures, such as fetching the first localized message or sending the
            // status.
            try {
                InputStream in = fSourceLoaderClass.getResourceAsStream(resource);

                if (in != null) {
                    resultProps = new IndexedProperties();
                    try {
                        resultProps.load(in);
                    } finally {
                        // The stream is closed even if load throws; the inner catch reports the
                        // failure.
                        in.close();
                    }
                    statusMessage = fLocalizer
                            .IStringLocalizer_getFormattedLocalizedString(
                                    "Profile_Search_Resource_Loader_Succeeded_Message", resource); //$NON-NLS-1$
                    feedback.IIndexedPropertiesFinderFeedback_feedbackSuccess(statusMessage);
                } else {
                    statusMessage = fLocalizer
                            .IStringLocalizer_getFormattedLocalizedString(
                                    "Profile_Search_Resource_Loader_Resource_Not_Found_Message", //$NON-NLS-1$
                                    resource);
                    feedback.IIndexedPropertiesFinderFeedback_feedbackFailure(statusMessage);

                    // A resource that cannot be found is reported as a failure and returns null
                    // instead of an empty profile.
                    resultProps = null;
                }
            } catch (Throwable t) {
                statusMessage = fLocalizer
                        .IStringLocalizer_getFormattedLocalizedString(
                                "Profile_Search_Resource_Loader_Failed_With_Name_Message", //$NON-NLS-1$
                                resource, t.getClass().getName(), t.getMessage());
                feedback.IIndexedPropertiesFinderFeedback_feedbackFailure(statusMessage);
                // If load throws, resultProps already holds a partly filled object, so it is reset
                // to null.
                resultProps = null;
            }
        } catch (Throwable t) {
            statusMessage = fLocalizer
                    .IStringLocalizer_getFormattedLocalizedString(
                            "Profile_Search_Resource_Loader_Failed_No_Name_Message", //$NON-NLS-1$
                            t.getClass().getName(), t.getMessage());
            feedback.IIndexedPropertiesFinderFeedback_feedbackFailure(statusMessage);
            resultProps = null;
        }

        return resultProps;
    }
}
