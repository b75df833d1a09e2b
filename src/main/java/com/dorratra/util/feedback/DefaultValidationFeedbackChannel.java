/*
 * Collects validation messages in two synchronized lists, one for information and one for errors,
 * so several threads can report into one channel. hasInfo and hasError tell whether anything was
 * reported, and getInfos and getErrors return the messages as arrays in the order they were added.
 */
package com.dorratra.util.feedback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Default base class for synchronous IValidationFeedbackChannel.
 * 
 */
public class DefaultValidationFeedbackChannel implements IValidationFeedbackChannel {

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Instance Variables

    private List fInfos;
    private List fErrors;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors

    /**
     * Default constructor
     */
    public DefaultValidationFeedbackChannel() {
        fInfos =  Collections.synchronizedList(new ArrayList());
        fErrors =  Collections.synchronizedList(new ArrayList());
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // IValidationFeedbackChannel public API

    /**
     * @see com.dorratra.util.feedback.IValidationFeedbackChannel#info(java.lang.String)
     */
    public void info(String message) {
        fInfos.add(message);
    }

    /**
     * @see com.dorratra.util.feedback.IValidationFeedbackChannel#hasInfo()
     */
    public boolean hasInfo() {
        return ! fInfos.isEmpty();
    }

    /**
     * @see com.dorratra.util.feedback.IValidationFeedbackChannel#getInfos()
     */
    public String[] getInfos() {
        // Returns a fresh array, so callers may change it without affecting the list; nothing in
        // this class ever clears the lists.
        return (String[]) fInfos.toArray(new String [fInfos.size()]);
    }

    /**
     * @see com.dorratra.util.feedback.IValidationFeedbackChannel#error(java.lang.String)
     */
    public void error(String message) {
        fErrors.add(message);
    }

    /**
     * @see com.dorratra.util.feedback.IValidationFeedbackChannel#error(java.lang.String, java.lang.Throwable)
     */
    public void error(String message, Throwable cause) {
        // The cause is flattened into the same string with four spaces between, so its stack trace
        // is not kept; cause must not be null, and a null cause message appears as the text null.
        fErrors.add(message + "    " + cause.getMessage());
    }

    /**
     * @see com.dorratra.util.feedback.IValidationFeedbackChannel#hasError()
     */
    public boolean hasError() {
        return ! fErrors.isEmpty();
    }
    
    /**
     * @see com.dorratra.util.feedback.IValidationFeedbackChannel#getErrors()
     */
    public String[] getErrors() {
        return (String[]) fErrors.toArray(new String [fErrors.size()]);
    }

}
