// Stand-in for the messaging layer's exception for a service that no one has registered.
package com.dorratra.isengard.messageprimitives.service;

public class ServiceNotFoundException extends ServiceException {
    private static final long serialVersionUID = 1L;

    public ServiceNotFoundException(String name) {
        super("Service not found: " + name);
    }
}
