// Stand-in for the messaging layer's post office, in process: keeps the named services of both
// ends and the connection state to the server. When the connection drops, the services that the
// agent's end registered over it are gone, and every proxy handed out before the loss stays dead.
package com.dorratra.isengard.postoffice;

import com.dorratra.isengard.messageprimitives.ConnectionException;
import com.dorratra.isengard.util.tree.EntryAlreadyExistsException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PostOffice {

    private final Map fServices = new HashMap();
    private final Set fConnectionServices = new HashSet();
    private final PostOfficeHub fHub = new PostOfficeHub();
    private boolean fConnected = true;
    private int fConnection;

    public PostOfficeHub getPostOfficeHub() {
        return fHub;
    }

    public synchronized void registerService(String name, Object service) throws EntryAlreadyExistsException {
        if (fServices.containsKey(name)) {
            throw new EntryAlreadyExistsException(name);
        }
        fServices.put(name, service);
    }

    /** Registers a service of the agent's end over the connection: it is gone when the connection drops. */
    public synchronized void registerConnectionService(String name, Object service)
        throws ConnectionException, EntryAlreadyExistsException {
        checkConnected();
        registerService(name, service);
        fConnectionServices.add(name);
    }

    public synchronized Object getService(String name) {
        return fServices.get(name);
    }

    public synchronized void setConnected(boolean connected) {
        if (fConnected && !connected) {
            fServices.keySet().removeAll(fConnectionServices);
            fConnectionServices.clear();
            fConnection++;
        }
        fConnected = connected;
    }

    /** Returns the number of the current connection, which a proxy keeps to tell a later one apart. */
    public synchronized int checkConnected() throws ConnectionException {
        if (!fConnected) {
            throw new ConnectionException("Connection to the server is down");
        }
        return fConnection;
    }

    public synchronized void checkConnected(int connection) throws ConnectionException {
        if (checkConnected() != connection) {
            throw new ConnectionException("The connection this proxy was obtained over was lost");
        }
    }
}
