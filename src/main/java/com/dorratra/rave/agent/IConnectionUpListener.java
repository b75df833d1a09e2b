package com.dorratra.rave.agent;

import com.dorratra.introscope.agent.connection.ConnectedServer;
import com.dorratra.isengard.messageprimitives.ConnectionException;

/**
 * Told by the ConnectionManager each time the server comm channel has been created.
 */
interface IConnectionUpListener {

  void connectionUp(ConnectedServer server) throws ConnectionException;

}
