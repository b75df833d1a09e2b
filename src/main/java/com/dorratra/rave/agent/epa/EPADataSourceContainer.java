package com.dorratra.rave.agent.epa;

import com.dorratra.introscope.agent.epa.IXMLHandler;
import com.dorratra.rave.agent.IAgentConfiguration;
import com.dorratra.rave.agent.IListenerContainer;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.heartbeat.IntervalHeartbeat;

/**
 * The handler of the change data an EPA agent pushes, registered with the EPA agent for the
 * "changeData" tag.
 */
public class EPADataSourceContainer implements IXMLHandler {

  private final IListenerContainer fListenerContainer;
  private final IModuleFeedbackChannel fFeedback;
  private final IAgentConfiguration fConfig;
  private final IntervalHeartbeat fHeartbeat;

  public EPADataSourceContainer(IListenerContainer listenerContainer, IModuleFeedbackChannel feedback,
      IAgentConfiguration config, IntervalHeartbeat heartbeat) {
    fListenerContainer = listenerContainer;
    fFeedback = feedback;
    fConfig = config;
    fHeartbeat = heartbeat;
  }

}
