// Stand-in for the messaging layer's exception for a lost or missing server connection.
package com.dorratra.isengard.messageprimitives;

import com.dorratra.isengard.IsengardException;

public class ConnectionException extends IsengardException {
    private static final long serialVersionUID = 1L;

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(Throwable cause) {
        super(cause);
    }
}
