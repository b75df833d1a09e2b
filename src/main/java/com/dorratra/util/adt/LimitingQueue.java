/*
 * Queue that can cap its size. With a nonzero limit set, enqueue refuses any element arriving
 * while the queue already holds that many, counts the drop and returns false. Drop logging is
 * turned on through setDebuggingFeature with kLimitingQueueLogDrops. After that, each drop whose
 * running total is a multiple of the configured interval is reported to the module feedback
 * channel.
 */
package com.dorratra.util.adt;

import com.dorratra.util.feedback.IModuleFeedbackChannel;

/**
 * The <code>LimitingQueue</code> is a queue of objects
 * that limits the queue size.
 */
public class LimitingQueue extends Queue {

    /**
     * @param name used to identify this queue in debug messages
     */
    public LimitingQueue(String name, IModuleFeedbackChannel feedback) {
        super(name, feedback);
    }

    /**
     * Zero turns the limit off; any other value, for example 100, makes enqueue refuse new
     * elements once size() reaches 100.
     */
    public synchronized void setLimit(int newLimit ) {
        if ( newLimit == 0) {
            fHasLimit = false;
            fLimit = 0;
        } else {
            fHasLimit = true;
            fLimit = newLimit;
        }
    }

    public synchronized boolean enqueue(Object data) {
        boolean result = false;
        if ( fHasLimit ) {
            // Example: with a limit of 3 and 3 queued elements, the fourth enqueue is dropped and
            // returns false without calling the superclass.
            if ( size() >= fLimit ) {
                // drop the element if we are at the queue-size limit
                ++fDropCount;
                if ( fLogDropsEnabled ) {
                    logDrop();
                }
                result = false;
            } else {
                result = super.enqueue(data);
            }
        } else {
            result = super.enqueue(data);
        }
        return result; 
    }

    public synchronized void setDebuggingFeature(String whichFeature, String logMessage, Object parameter) {
        try {
            // Every Throwable from this dispatch is caught and ignored. A non-Integer parameter
            // fails at the cast in setLogDrops before any logging field is changed.
            if (whichFeature.equals(kLimitingQueueLogDrops)) {
                setLogDrops(logMessage, parameter);
            } else {
                super.setDebuggingFeature(whichFeature, logMessage, parameter);
            }

        } catch (Throwable e) {
        }
    }
    
    private synchronized void setLogDrops(String message, Object parameter) {
        int dropInterval = ((Integer) parameter).intValue();
        
        fLogDropsEnabled = true;
        
        if (message == null) {
            fLogDropsMessage = "drop total: ";
        } else {
            fLogDropsMessage = message;
        }
        
        // An interval of 0 selects the default of 250 drops between log lines.
        if (dropInterval == 0) {
            fLogDropsInterval = kDefaultLogDropInterval;
        } else {
            fLogDropsInterval = dropInterval;
        }
        
        getModuleFeedback().info(getName() + " configured " + fLogDropsMessage + " to " + fLogDropsInterval);
    }

    private void logDrop() {
        int currentDropCount = fDropCount;
        
        // With an interval of 250, lines are written at drop totals 250, 500, 750 and so on.
        // logDrop runs only after setLogDrops has set a nonzero interval, so the modulo never
        // divides by zero.
        if ( (currentDropCount % fLogDropsInterval) == 0) {
            getModuleFeedback().info(getName() + " " + fLogDropsMessage + " " + currentDropCount);
        }
    }

    private boolean fHasLimit = false;

    private int fLimit = 0;

    /**
     * Total drops since construction; setLimit does not reset it.
     */
    private int fDropCount = 0;
    
    private boolean fLogDropsEnabled = false;
    
    private int fLogDropsInterval;
    
    private String fLogDropsMessage;
    
    private final static int kDefaultLogDropInterval = 250;
    
    public final static String kLimitingQueueLogDrops = "com.dorratra.util.adt.LimitingQueue.log.drops";

}
