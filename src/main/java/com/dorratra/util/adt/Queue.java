package com.dorratra.util.adt;

import com.dorratra.util.feedback.IModuleFeedbackChannel;

import java.util.LinkedList;

/**
 * A synchronized FIFO queue; dequeue returns null when the queue is empty.
 */
public class Queue {

    /** The short name of the queue, for debug messages. */
    private final String fName;

    /** Feedback channel; may be null. */
    private final IModuleFeedbackChannel fFeedback;

    private final LinkedList fElements = new LinkedList();

    public Queue(String name, IModuleFeedbackChannel feedback) {
        fName = name;
        fFeedback = feedback;
    }

    public String getName() {
        return fName;
    }

    public IModuleFeedbackChannel getModuleFeedback() {
        return fFeedback;
    }

    /** Adds data at the end of the queue. */
    public synchronized boolean enqueue(Object data) {
        fElements.addLast(data);
        return true;
    }

    /** Removes and returns the first element, or null if the queue is empty. */
    public synchronized Object dequeue() throws InterruptedException {
        if (fElements.isEmpty()) {
            return null;
        }
        return fElements.removeFirst();
    }

    public synchronized boolean isEmpty() {
        return fElements.isEmpty();
    }

    public synchronized int size() {
        return fElements.size();
    }

    public synchronized void removeAllElements() {
        fElements.clear();
    }

    /** The plain queue has no debugging features; unknown features are ignored. */
    public synchronized void setDebuggingFeature(String whichFeature, String logMessage, Object parameter) {
    }
}
