// Stand-in for the messaging layer's service lookup: finds a service registered on the in-process
// PostOffice and hands out a proxy to it. Once the connection it was obtained over is lost, the proxy
// throws ConnectionException, even after the connection is back.
package com.dorratra.isengard.messageprimitives.service;

import com.dorratra.isengard.messageprimitives.ConnectionException;
import com.dorratra.isengard.postoffice.PostOffice;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class MessageServiceFactory {

    private MessageServiceFactory() {
    }

    public static Object getService(PostOffice postOffice, Class serviceInterface)
        throws ServiceException, ConnectionException {
        return getService(postOffice, serviceInterface, serviceInterface.getName());
    }

    public static Object getService(final PostOffice postOffice, Class serviceInterface, String name)
        throws ServiceException, ConnectionException {
        final int connection = postOffice.checkConnected();
        final Object target = postOffice.getService(name);
        if (target == null || !serviceInterface.isInstance(target)) {
            throw new ServiceNotFoundException(name);
        }
        return Proxy.newProxyInstance(serviceInterface.getClassLoader(), new Class[] {serviceInterface},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getDeclaringClass() == Object.class) {
                        if (method.getName().equals("equals")) {
                            return Boolean.valueOf(proxy == args[0]);
                        }
                        if (method.getName().equals("hashCode")) {
                            return Integer.valueOf(System.identityHashCode(proxy));
                        }
                        return "proxy:" + target;
                    }
                    postOffice.checkConnected(connection);
                    try {
                        return method.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            });
    }
}
