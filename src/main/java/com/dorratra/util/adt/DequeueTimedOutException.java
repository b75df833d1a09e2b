package com.dorratra.util.adt;

/**
 * Thrown when a timed dequeue finds no element within its time.
 */
public class DequeueTimedOutException extends Exception {
    public DequeueTimedOutException() {
        super();
    }
}
