package com.dorratra.rave.spec;

/**
 * A content was compared with a content of another kind.
 */
public class InvalidContent extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidContent(String message) {
        super(message);
    }
}
