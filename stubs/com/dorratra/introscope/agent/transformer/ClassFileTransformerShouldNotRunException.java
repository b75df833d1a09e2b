// Stand-in for the host agent's exception of a class transformer that must not be registered.
package com.dorratra.introscope.agent.transformer;

public class ClassFileTransformerShouldNotRunException extends Exception {
    private static final long serialVersionUID = 1L;

    public ClassFileTransformerShouldNotRunException(String message) {
        super(message);
    }
}
