package com.dorratra.rave.server.api;

import com.dorratra.isengard.messageprimitives.ConnectionException;
import com.dorratra.isengard.messageprimitives.service.IMessageService;

/**
 * Server service that tells an agent the name of its IWatchedAgent service.
 */
public interface IAgentServiceLocator extends IMessageService {

    public String getAgentServiceName(String raveAgentId) throws ConnectionException;
}
