package com.dorratra.util.finder;

/**
 * Finders report progress through this channel; failure may accompany status for the same attempt.
 */
public interface IIndexedPropertiesFinderFeedback
{
/**
 * Status information provided to the user
 * @param statusMessage The status information.
 */
public void IIndexedPropertiesFinderFeedback_feedbackStatus(String statusMessage);

/**
 * Notifies the user of a failure.  Best sent concurrent with IIndexedPropertiesFinderFeedback_feedbackStatus.
 * @param failureMessage The failure information.
 */
public void IIndexedPropertiesFinderFeedback_feedbackFailure(String failureMessage);

/**
 * Notifies the user of success.
 * @param successMessage The success information.
 */
public void IIndexedPropertiesFinderFeedback_feedbackSuccess(String successMessage);
}
