/*
 * Periodically reports the rave agent name, a request id and a running counter as a string metric
 * through a heartbeat behaviour. Starting bumps the request id and schedules the behaviour if none
 * is running. The same happens whenever the Introscope agent name changes. Stopping removes the
 * behaviour only when it is given the current request id, so a stop that answers an older id is
 * ignored.
 */
package com.dorratra.rave.agent;

import com.dorratra.introscope.agent.IAgent;
import com.dorratra.introscope.agent.stat.IStringEveryEventDataAccumulator;
import com.dorratra.introscope.spec.metric.BadlyFormedNameException;
import com.dorratra.introscope.spec.metric.ConflictingTypesException;
import com.dorratra.util.INameChangeListener;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.heartbeat.IRegisteredBehavior;
import com.dorratra.util.heartbeat.ITimestampedRunnable;
import com.dorratra.util.heartbeat.IntervalHeartbeat;

class RaveAgentNameMappingHandler implements INameChangeListener {

	private static final long MAPPING_NOTIF_PERIOD = 15000;

	private static final String AGENT_MAPPING_BEHAVIOR_NAME = "Rave agent id mapping notification";

	private IAgent agent;
	
	private IModuleFeedbackChannel feedback;

	private String raveAgentName;

	private int agentNameMappingNotifReqId;

	private IntervalHeartbeat heartbeat;

	private IRegisteredBehavior agentNameMappingNotifBehav;

	RaveAgentNameMappingHandler(IAgent agent, IntervalHeartbeat heartbeat, IModuleFeedbackChannel feedback, String raveAgentName) {
		synchronized (this) {
			
			this.agentNameMappingNotifReqId = 0;
			
			this.heartbeat = heartbeat;
			this.agent = agent;
			this.feedback = feedback;
			this.raveAgentName = raveAgentName;
			
	    this.agent.IAgent_addNameChangeListener(this);
		}
	}

  /**
   * A rename restarts with a new request id, so a stop request carrying the old id is then
   * ignored.
   */
  public synchronized void INameChangeListener_nameChanged(String newName) {
    feedback.debug("Introscope agent name changed to: " + newName);
    startAgentNameMappingNotification();
  }
	
	synchronized void destroy() {
		agent.IAgent_removeNameChangeListener(this);		
	}

	synchronized void startAgentNameMappingNotification() {
    // Example: 5 becomes 6, and Integer.MAX_VALUE wraps to 0 instead of overflowing to a negative
    // value.
    agentNameMappingNotifReqId = (agentNameMappingNotifReqId == Integer.MAX_VALUE) ? 0 : agentNameMappingNotifReqId + 1;

    // Only one behaviour runs at a time; a repeated start just changes the id that the running
    // behaviour reports.
    if (agentNameMappingNotifBehav == null) {
      agentNameMappingNotifBehav = heartbeat.addBehavior(createAgentNameMappingNotifBehav(), AGENT_MAPPING_BEHAVIOR_NAME, true, MAPPING_NOTIF_PERIOD, true);
    }
    
  }

	synchronized void stopAgentNameMappingNotification(int reqId) {
    if (agentNameMappingNotifBehav != null) {
      
      // Example: after start set the id to 6, stop(5) only logs, while stop(6) removes the
      // behaviour; a later start adds a new one.
      if (agentNameMappingNotifReqId == reqId) {
        heartbeat.removeBehavior(agentNameMappingNotifBehav);
        agentNameMappingNotifBehav = null;
      } else {
        feedback.info("Ignoring request to stop ChangeDetector id notif svc. [" + reqId + "/" + agentNameMappingNotifReqId + "]");
      }
      
    } else {
      feedback.info("Ignoring request to stop ChangeDetector id notif svc, as this is not running!");
    }
	}

  private synchronized void sendMetricValue(int counter) {

  	try {
  		// The accumulator is looked up by name on every send; the string joins agent name, request
  		// id and counter with "|", for example "agentA|6|3".
  		IStringEveryEventDataAccumulator fDataAccum = agent.IAgent_getDataAccumulatorFactory().getStringEveryEventDataAccumulator("ChangeDetector.AgentID");
  		fDataAccum.IStringEveryEventDataAccumulator_addString(raveAgentName + "|" + agentNameMappingNotifReqId + "|" + counter);
    } catch (BadlyFormedNameException e) {
      feedback.error("Failed sending metric with rave agent Id.", e);
    } catch (ConflictingTypesException e) {
  		feedback.error("Failed sending metric with rave agent Id.", e);
  	}
  }

  private ITimestampedRunnable createAgentNameMappingNotifBehav() {
  	return new ITimestampedRunnable() {

			// Belongs to one behaviour instance, so a behaviour created after a stop counts from 1
			// again.
			private int counter = 0;

			public void ITimestampedRunnable_execute(long nowInMillis) {
				// Counts 1, 2, … and wraps to 0 after Integer.MAX_VALUE - 1.
				counter = ++counter % Integer.MAX_VALUE;
				// sendMetricValue takes the handler's monitor, so the request id cannot change
				// while a value is being sent.
				sendMetricValue(counter);
			}

		};
  }
  
}
