// Stand-in for the messaging layer's post office, in process: keeps the named services of both
// ends and the connection state to the server.
package com.dorratra.isengard.postoffice;

import com.dorratra.isengard.messageprimitives.ConnectionException;
import com.dorratra.isengard.util.tree.EntryAlreadyExistsException;

import java.util.HashMap;
import java.util.Map;

public class PostOffice {

    private final Map fServices = new HashMap();
    private final PostOfficeHub fHub = new PostOfficeHub();
    private volatile boolean fConnected = true;

    public PostOfficeHub getPostOfficeHub() {
        return fHub;
    }

    public synchronized void registerService(String name, Object service) throws EntryAlreadyExistsException {
        if (fServices.containsKey(name)) {
            throw new EntryAlreadyExistsException(name);
        }
        fServices.put(name, service);
    }

    public synchronized Object getService(String name) {
        return fServices.get(name);
    }

    public void setConnected(boolean connected) {
        fConnected = connected;
    }

    public void checkConnected() throws ConnectionException {
        if (!fConnected) {
            throw new ConnectionException("Connection to the server is down");
        }
    }
}
