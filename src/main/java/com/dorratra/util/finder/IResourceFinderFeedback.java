package com.dorratra.util.finder;

import com.dorratra.util.text.IStringLocalizer;

/**
 * Finders take their localizer from here rather than holding their own.
 */
public interface IResourceFinderFeedback
{
/**
 * @return the string localizer used to build feedback messages.
 */
public IStringLocalizer IResourceFinderFeedback_getStringLocalizer();

/**
 * Status information provided to the user.
 * @param statusMessage The status information.
 */
public void IResourceFinderFeedback_feedbackStatus(String statusMessage);

/**
 * Notifies the user of a failure.  Best sent concurrent with IResourceFinderFeedback_feedbackStatus.
 * @param failureMessage The failure information.
 */
public void IResourceFinderFeedback_feedbackFailure(String failureMessage);

/**
 * Notifies the user of success.
 * @param successMessage The success information.
 */
public void IResourceFinderFeedback_feedbackSuccess(String successMessage);
}
