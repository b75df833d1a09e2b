/*
 * Keeps optional, throttled logging of a queue's drops, growth and shrinkage, and sends the
 * messages to a feedback channel. A subclass reports events through logGrowth, logShrink and
 * logDroppedCommand. Each of these stays silent until IExecutionQueue_setQueueDebuggingFeature
 * turns its feature on, choosing the setter by a fixed feature string. The setters and setName
 * synchronize on this object; the logging methods do not. A parameter of zero selects the default
 * interval of 250.
 */
package com.dorratra.util.concurrent;

import com.dorratra.util.feedback.IModuleFeedbackChannel;

/**
 * Utility to add debugging features to a queue.
 */
public class DebuggableQueue {
	private static final int kDefaultLogDropInterval = 250;

	private static final int kDefaultLogGrowthInterval = 250;

	private static final int kDefaultLogShrinkInterval = 250;

	private IModuleFeedbackChannel fFeedback;

	protected String fQueueName;

	private int fDropCount;

	private boolean fLogDropsEnabled;

	private int fLogDropsInterval;

	private String fLogDropsMessage;

	private boolean fLogGrowthEnabled;

	/**
	 * -1 means nothing has been reported yet. Because of this, a first size of 0 passes the repeat
	 * check in logGrowth and gets logged.
	 */
	private int fLogGrowthLastReportedSize;

	private int fLogGrowthInterval;

	private String fLogGrowthMessage;

	private boolean fLogShrinkEnabled;

	private int fLogShrinkInterval;

	private String fLogShrinkMessage;

	private int fLogShrinkLastReportedSize;

	protected DebuggableQueue(String queueName, IModuleFeedbackChannel feedback) {
		fFeedback = feedback;
		fQueueName = queueName;
		fLogDropsEnabled = false;
		fLogDropsInterval = kDefaultLogDropInterval;
		fDropCount = 0;
		fLogGrowthEnabled = false;
		fLogGrowthLastReportedSize = -1;
		fLogGrowthInterval = 0;
		fLogShrinkEnabled = false;
		fLogShrinkInterval = 0;
		fLogShrinkLastReportedSize = -1;
	}

	/**
	 * Change default name of queue which is used in logging.
	 */
	public synchronized void setName(String name) {
		fQueueName = name;
	}

	/**
	 * Enables logging of drops, growth or shrinkage; unknown features are ignored.
	 */
	public void IExecutionQueue_setQueueDebuggingFeature(String whichFeature, String logMessage, Object parameter) {
		// Unknown feature strings do nothing, and a null whichFeature throws NullPointerException.
		// For a known feature, the setter casts parameter to Integer, so a null or non-Integer
		// parameter throws.
		if (whichFeature.equals("com.dorratra.util.concurrent.IExecutionQueue.log.drops"))
		{
			setLogDrops(logMessage, parameter);
		} else if (whichFeature.equals("com.dorratra.util.concurrent.IExecutionQueue.log.growth"))
		{
			setLogGrowth(logMessage, parameter);
		} else if (whichFeature.equals("com.dorratra.util.concurrent.IExecutionQueue.log.shrink"))
		{
			setLogShrink(logMessage, parameter);
		}
	}

	private synchronized void setLogGrowth(String message, Object parameter) {
		int growthInterval = ((Integer) parameter).intValue();
		fLogGrowthEnabled = true;
		if (message == null)
		{
			fLogGrowthMessage = "growth interval: ";
		} else
		{
			fLogGrowthMessage = message;
		}
		if (growthInterval == 0)
		{
			fLogGrowthInterval = kDefaultLogGrowthInterval;
		} else
		{
			fLogGrowthInterval = growthInterval;
		}

		fFeedback.info(fQueueName + " configured " + "\"" + fLogGrowthMessage + "\"" + " to " + fLogGrowthInterval);
	}

	private synchronized void setLogShrink(String message, Object parameter) {
		int shrinkInterval = ((Integer) parameter).intValue();
		fLogShrinkEnabled = true;
		if (message == null)
		{
			fLogShrinkMessage = "shrink interval: ";
		} else
		{
			fLogShrinkMessage = message;
		}
		if (shrinkInterval == 0)
		{
			fLogShrinkInterval = kDefaultLogShrinkInterval;
		} else
		{
			fLogShrinkInterval = shrinkInterval;
		}
		fFeedback.info(fQueueName + " configured " + "\"" + fLogShrinkMessage + "\"" + " to " + fLogShrinkInterval);
	}

	private synchronized void setLogDrops(String message, Object parameter) {
		int dropInterval = ((Integer) parameter).intValue();
		fLogDropsEnabled = true;
		if (message == null)
		{
			fLogDropsMessage = "drop total: ";
		} else
		{
			fLogDropsMessage = message;
		}
		if (dropInterval == 0)
		{
			fLogDropsInterval = kDefaultLogDropInterval;
		} else
		{
			fLogDropsInterval = dropInterval;
		}
		fFeedback.info(fQueueName + " configured " + "\"" + fLogDropsMessage + "\"" + " to " + fLogDropsInterval);
	}

	protected void logGrowth(int queueSize) {
		if (fLogGrowthEnabled)
		{
			// Logs only sizes that are multiples of the interval, and never the same size twice in
			// a row. With interval 250, sizes 249, 250, 251 give a single message at 250. Falling
			// back to 249 and rising to 250 again gives no new message.
			if ((queueSize % fLogGrowthInterval == 0) && (queueSize != fLogGrowthLastReportedSize))
			{
				fLogGrowthLastReportedSize = queueSize;
				fFeedback.info(fQueueName + " " + fLogGrowthMessage + " " + queueSize);
			}
		}
	}

	protected void logShrink(int queueSize) {
		if (fLogShrinkEnabled)
		{
			int currentSize = queueSize;
			if ((currentSize % fLogShrinkInterval == 0) && (currentSize != fLogShrinkLastReportedSize))
			{
				fLogShrinkLastReportedSize = currentSize;
				fFeedback.info(fQueueName + " " + fLogShrinkMessage + " " + currentSize);
			}
			// When the queue empties, the growth record is reset to 0, so reaching the old
			// reported size again is logged anew. This reset happens only while shrink logging is
			// enabled.
			if (currentSize == 0)
			{
				fLogGrowthLastReportedSize = 0;
			}
		}
	}

	protected final void logDroppedCommand(Runnable command) {
		// Every drop is counted even while drop logging is off, so the totals logged later include
		// earlier drops.
		fDropCount++;
		if (fLogDropsEnabled)
		{
			// With interval 250, messages appear at the 250th, 500th and later multiples.
			if (fDropCount % fLogDropsInterval == 0)
			{
				fFeedback.info(fQueueName + " " + fLogDropsMessage + " " + fDropCount);
			}
		}
	}

}
