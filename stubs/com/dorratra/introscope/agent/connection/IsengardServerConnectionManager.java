// Stand-in for the host agent's manager of the connection to the server: hands out the connected
// server while the connection is up and tells its observers when it goes down and up.
package com.dorratra.introscope.agent.connection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IsengardServerConnectionManager {

    private final ConnectedServer fServer;
    private final List fObservers = new ArrayList();
    private volatile boolean fUp = true;

    public IsengardServerConnectionManager(ConnectedServer server) {
        fServer = server;
    }

    public boolean shouldSendData() {
        return fUp;
    }

    public synchronized void addConnectionObserver(IServerConnectionNotification observer) {
        fObservers.add(observer);
    }

    public synchronized void removeConnectionObserver(IServerConnectionNotification observer) {
        fObservers.remove(observer);
    }

    public ConnectedServer getConnectedServer() {
        return fUp ? fServer : null;
    }

    /** Called when the server connection is lost or comes back. */
    public void setConnectionUp(boolean up) {
        fUp = up;
        fServer.setConnected(up);
        List observers;
        synchronized (this) {
            observers = new ArrayList(fObservers);
        }
        for (Iterator it = observers.iterator(); it.hasNext();) {
            IServerConnectionNotification observer = (IServerConnectionNotification) it.next();
            if (up) {
                observer.connectionUp();
            } else {
                observer.connectionDown();
            }
        }
    }
}
