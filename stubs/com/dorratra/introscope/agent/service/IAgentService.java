// Stand-in for the host agent's interface of an extension service it starts.
package com.dorratra.introscope.agent.service;

import com.dorratra.introscope.agent.IAgent;

import java.util.Map;

public interface IAgentService {

    public void IAgentService_startService(IAgent agent, Map parameters) throws Exception;

    public int IAgentService_getServiceVersion();
}
