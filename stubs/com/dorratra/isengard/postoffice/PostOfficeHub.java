// Stand-in for the messaging layer's hub: keeps the class loaders it may use to read message
// objects.
package com.dorratra.isengard.postoffice;

import java.util.ArrayList;
import java.util.List;

public class PostOfficeHub {

    private final List fClassLoaders = new ArrayList();

    public synchronized void addClassLoader(ClassLoader loader) {
        if (!fClassLoaders.contains(loader)) {
            fClassLoaders.add(loader);
        }
    }
}
