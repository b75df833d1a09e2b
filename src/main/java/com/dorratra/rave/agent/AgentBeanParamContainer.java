package com.dorratra.rave.agent;

import com.dorratra.util.feedback.IModuleFeedbackChannel;

/**
 * Instance data handed to the RaveAgentBean when the host activates it.
 */
class AgentBeanParamContainer {

  final RaveAgent rageAgent;

  final IModuleFeedbackChannel feedback;

  AgentBeanParamContainer(RaveAgent raveAgent, IModuleFeedbackChannel feedback) {
    this.rageAgent = raveAgent;
    this.feedback = feedback;
  }

}
