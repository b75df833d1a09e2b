// Stand-in for the messaging layer's exception for a bean that failed to activate.
package com.dorratra.isengard.container;

import com.dorratra.isengard.IsengardException;

public class BeanActivationException extends IsengardException {
    private static final long serialVersionUID = 1L;

    public BeanActivationException(BeanDescriptor descriptor, Throwable cause) {
        super(cause);
    }
}
