// Stand-in for the host agent's exception of a class transformer given bad class bytes.
package com.dorratra.introscope.agent.transformer;

public class IllegalClassFormatException extends Exception {
    private static final long serialVersionUID = 1L;

    public IllegalClassFormatException(String message) {
        super(message);
    }
}
