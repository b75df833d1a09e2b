// Stand-in for the host agent's observer of the connection to the server.
package com.dorratra.introscope.agent.connection;

public interface IServerConnectionNotification {

    public void connectionUp();

    public void connectionDown();
}
