// Stand-in for the host agent's messaging layer (Isengard): base of its checked exceptions.
package com.dorratra.isengard;

public class IsengardException extends Exception {
    private static final long serialVersionUID = 1L;

    public IsengardException() {
    }

    public IsengardException(String message) {
        super(message);
    }

    public IsengardException(Throwable cause) {
        super(cause);
    }
}
