// Stand-in for the messaging layer's service lookup failure.
package com.dorratra.isengard.messageprimitives.service;

import com.dorratra.isengard.IsengardException;

public class ServiceException extends IsengardException {
    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }
}
