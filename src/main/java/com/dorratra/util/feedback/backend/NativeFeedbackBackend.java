package com.dorratra.util.feedback.backend;

import com.dorratra.util.feedback.backend.log4j.Log4JBackend;

/**
 *	This is a utility class used to obtain an IFeedbackBackend instance.
 *	For this case, we'll simply return a Log4JBackend.
 */
abstract public class NativeFeedbackBackend
{
/**
 * @return An IFeedbackBackend instance
 */
public static IFeedbackBackend getNativeFeedbackBackend()
	{
	// Every caller shares whatever instance Log4JBackend returns.
	return Log4JBackend.getLog4JBackend();
	}
}
