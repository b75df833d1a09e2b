/*
 * Keeps one channel to the server component and hands out watched-agent proxies to callers, who
 * may block until a connection exists. Callers go through getWatchedAgentBean. It waits for an
 * Isengard connection and, once per connection up, builds the server comm channel: agent bean,
 * service name, name mapping notification and listener callbacks. It then looks up a fresh
 * IWatchedAgent proxy. The observer callbacks connectionUp and connectionDown share the object's
 * monitor with those callers: connectionUp bumps a counter and wakes waiting threads, while
 * connectionDown forgets the service name and every proxy handed out. After destroy, waiting
 * threads and later callers get a StopCollectionException.
 */
package com.dorratra.rave.agent;

import com.dorratra.introscope.agent.IAgent;
import com.dorratra.introscope.agent.connection.ConnectedServer;
import com.dorratra.introscope.agent.connection.IServerConnectionNotification;
import com.dorratra.isengard.container.BeanActivationException;
import com.dorratra.isengard.messageprimitives.ConnectionException;
import com.dorratra.isengard.messageprimitives.service.MessageServiceFactory;
import com.dorratra.isengard.messageprimitives.service.ServiceException;
import com.dorratra.isengard.messageprimitives.service.ServiceNotFoundException;
import com.dorratra.isengard.postoffice.PostOffice;
import com.dorratra.isengard.util.tree.EntryAlreadyExistsException;
import com.dorratra.rave.agent.ds.exception.StopCollectionException;
import com.dorratra.rave.server.api.IAgentServiceLocator;
import com.dorratra.rave.server.api.IWatchedAgent;
import com.dorratra.rave.utils.IsengardClassloaderRegistrator;
import com.dorratra.util.feedback.IModuleFeedbackChannel;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class is responsible for connecting to the server component of the ChangeDetector. 
 * It handles reconnections and keeps track of connection ups and downs. 
 */
class ConnectionManager implements IServerConnectionNotification {

  /**
   * Shut down when the server component cannot be located or channel setup fails fatally; it also
   * supplies the agent name, the reconnect wait and the name mapping notification.
   */
  private RaveAgent raveAgent;

  /* The core agent of the ChangeDetector. Used for getting hold of Isengard and IntroscopeAgent services. */
  private IAgent agent;

  /* The module feedback channel of the ChangeDetector. */
  private IModuleFeedbackChannel feedback;

  /* Registered listeners for connection ups. See IConnectionUpListener. */
  private Collection connectionListeners;
  
  /**
   * The proxies returned by the PostOffice since the last connection up. A proxy that is not in here is stale.
   * Cleared when the connection goes down.
   */
  private Collection connectedProxies;
  
  /** A flag that tells whether the connection manager has been destroyed or not. */
  private boolean destroyed;
  
  /**
   * The name of the watched agent service on the post office. Null while the server comm channel has not been created.
   */
  private String watchedAgentSvcName;
  
  /** 
   * For waking up theads waiting for reconnect when Isengard is down, we are counting connection up events in this field.
   */
  private int connUpCounter;
  

  ConnectionManager(RaveAgent raveAgent, IAgent agent, IModuleFeedbackChannel feedback) {
		// Holding the monitor while registering as observer makes any connectionUp or
		// connectionDown callback from another thread wait until every field below is set.
		synchronized (this) {
      this.agent = agent;
      this.raveAgent = raveAgent;
      this.agent.IAgent_getIsengardServerConnection().addConnectionObserver(this);
      this.feedback = feedback;
			this.connectionListeners = new LinkedList();
			this.connectedProxies = new HashSet();
			this.connUpCounter = 0;
		}  	
  }
 
  /**
   * Checked under the monitor before each attempt and after each wait, so a destroyed manager
   * turns blocked and new callers into a StopCollectionException instead of another retry.
   */
  private final void checkDestroyed() {
    if (destroyed) {
      throw new StopCollectionException("The connection manager has been destroyed (most likely the ChangeDetector agent extension has been shutdown)!");
    }
  }

  /**
   * Blocks until a proxy is obtained; when the extension must stop, the internal checked exception
   * becomes a shutdown of the rave agent plus a StopCollectionException.
   */
  IWatchedAgent getWatchedAgentBean() {
    try {
      return getWatchedAgentBeanInternal();
    } catch (StopChangeDetectorExtensionException ex) {
      raveAgent.shutDown();
      throw new StopCollectionException("ChangeDetector agent extension shutting down.");
    }
  }
  
  /**
   * A proxy counts as current only if it was returned since the last connection up; connectionDown
   * empties the set, so every earlier proxy then reports stale and the caller should fetch a new
   * one.
   */
  synchronized boolean staleWatchedAgentBean(IWatchedAgent watchedAgentBean) {
  	return (!connectedProxies.contains(new ProxyWrapper(watchedAgentBean)));
  }
  
  private final IWatchedAgent getWatchedAgentBeanInternal() throws StopChangeDetectorExtensionException {    
    // Failed locator lookups for the current connection: one retry is allowed and the second
    // failure stops the agent; reset after a ConnectionException so each reconnect gets its own
    // retry.
    int beanFetchAttempts = 0;
    // Seconds to sleep before the next pass; set by a failure branch and consumed at the top of
    // the loop.
    int pause = 0;
    
    while (true) {

    	// Sleeping here, outside the synchronized block, leaves the monitor free for connection
    	// callbacks and other callers during the wait.
    	if (pause != 0) {
    		pause(pause);
    		pause = 0;
    	}
    	
    	// May block until Isengard is reachable again; it takes the monitor itself only briefly,
    	// so it is called before entering the block below.
    	ConnectedServer srvConn = getIsengardConnection();

    	synchronized (this) {
        checkDestroyed();
        
        try {
          PostOffice po = srvConn.getPostOffice();
          
          // A null name means no channel exists for the current connection, either on the first
          // call or after connectionDown; building it while holding the monitor keeps concurrent
          // callers from creating it twice.
          if (watchedAgentSvcName == null) {
            feedback.info("Creating server comm channel...");
            IAgentServiceLocator agentRegSvc = null;
            
            IsengardClassloaderRegistrator.setClassloaderOnHub(po.getPostOfficeHub());
            
            try {
              agentRegSvc = (IAgentServiceLocator) MessageServiceFactory.getService(po, IAgentServiceLocator.class);
            } catch (ServiceNotFoundException ex) {
              // Example: the first failure sets beanFetchAttempts to 1 and loops after the
              // configured wait; a second failure finds 1, which is not below 1, and shuts down.
              if (beanFetchAttempts < 1) {
                beanFetchAttempts ++;
                feedback.warn("Failed to locate server side services, attempting once more...");
                pause = raveAgent.getRaveConfig().getWaitTimeBetweenConnectsInSec();                
                continue;
              } else {
                String msg = "The ChangeDetector server component is not available at the EM. The ChangeDetector agent extension will shut down. " 
                           + "Please enable the ChangeDetector at the EM (introscope.changeDetector.disable=false).";
                
                feedback.error(msg);
                feedback.verbose(msg, ex);
                // stopAgent shuts the rave agent down and throws StopCollectionException, which
                // leaves this method.
                stopAgent(msg);
                stopChangeDetectorExtension();
              }
            }
            
            // A ConnectionException here goes to the retry branch below with watchedAgentSvcName
            // still null, so the whole setup repeats on the next pass.
            createAgentBean(srvConn);
            
            watchedAgentSvcName = agentRegSvc.getAgentServiceName(raveAgent.getName());            
            
            raveAgent.startAgentNameMappingNotification();
            
            // Listeners are called in registration order while the monitor is held.
            sendListernersNotifications(srvConn);
            
            feedback.info("Server comm channel created!");
          }

          IWatchedAgent conn = null;        

          try {
            conn = (IWatchedAgent) MessageServiceFactory.getService(po, IWatchedAgent.class, watchedAgentSvcName);
          } catch (ServiceNotFoundException ex) {
            // Turning a missing service into a ConnectionException sends it to the retry branch
            // instead of the fatal ServiceException branch.
            throw new ConnectionException(ex);
          }            

  				// Recording the wrapper makes staleWatchedAgentBean return false for this proxy
  				// until the next connectionDown.
  				connectedProxies.add(new ProxyWrapper(conn));
  				
          return conn;

        } catch (ConnectionException ex) {
          feedback.info("Caught ConnectionException while connecting, retrying... " + ex.getMessage());
					// Retry after the configured wait; the next pass re-reads the Isengard
					// connection, which may have changed.
					pause = raveAgent.getRaveConfig().getWaitTimeBetweenConnectsInSec();
					beanFetchAttempts = 0;
        } catch (ServiceException ex) {
          feedback.error("Unexpected exception!", ex);
          // Destroys the manager and throws StopChangeDetectorExtensionException, which
          // getWatchedAgentBean turns into a shutdown.
          stopChangeDetectorExtension();
        }
      }
    }
    
  }
  
  /**
   * Never returns normally: after shutting the rave agent down it throws StopCollectionException.
   */
  private final void stopAgent(String msg) {
    raveAgent.shutDown();
    throw new StopCollectionException(msg);
  }
  
	/**
	 * Example: 5 seconds sleeps 5000 ms. An interrupt ends the sleep early and is only logged, so
	 * the caller goes on as if the pause had elapsed.
	 */
	private void pause(int timeInSec) {
  	try {
      Thread.sleep(timeInSec * 1000);
    } catch (InterruptedException e) {
      feedback.warn("Unexpected InterruptedException, ignoring...", e);
    }
	}

	private final ConnectedServer getIsengardConnection() {
  	while (true) {
      try {

      	int copyConnUpCounter;
      	
      	synchronized (this) {
        	// The counter is read before asking for the connection; if connectionUp fires between
        	// a null result and the block below, the counter differs and the thread loops at once
        	// instead of waiting for a notification that already happened.
        	copyConnUpCounter = this.connUpCounter; 
        }
      	      	
    		ConnectedServer srvConn = agent.IAgent_getIsengardServerConnection().getConnectedServer();
    		
    		if (srvConn != null) {
    			return srvConn;
    		}
      	
      	synchronized (this) {
        	
        	checkDestroyed();
        	
        	if (copyConnUpCounter == connUpCounter) {
            feedback.info("Waiting for communication to primary server to be reestablished...");
            // Woken by connectionUp or destroy; after waking, the loop asks for the connection
            // again.
            this.wait();
            checkDestroyed();
        	}
        	
        }
				
			} catch (InterruptedException e) {
        // An interrupt does not abort the wait; the loop just tries again.
        feedback.warn("This thread should not be interrupted, ignoring...", e);
			}
  	}
  }

	/**
	 * Called only from the channel setup, while the monitor is held.
	 */
	private void sendListernersNotifications(ConnectedServer srvConn) throws ConnectionException {
    Iterator iter = connectionListeners.iterator();
    
    while (iter.hasNext()) {
      ((IConnectionUpListener) iter.next()).connectionUp(srvConn);
    }
  }
  
  /**
   * Passes the rave agent and feedback in an AgentBeanParamContainer, which RaveAgentBean.activate
   * reads back as instance data.
   */
  private void createAgentBean(ConnectedServer srvConn) throws ConnectionException, StopChangeDetectorExtensionException {
    try {
      srvConn.addBean(RaveAgentBean.class, new AgentBeanParamContainer(raveAgent, feedback));
    } catch (BeanActivationException e) {
      Throwable t = e.getCause();
      
      // A ConnectionException cause goes back to the retry loop; every other cause stops the
      // extension, and EntryAlreadyExistsException does so without an extra log entry here.
      if (t instanceof ConnectionException) {
        throw (ConnectionException) t;
      } else if (!(t instanceof EntryAlreadyExistsException)) {
        feedback.error("Unexpected exception activating ChangeDetector agent service.", e);
      } 
      
      stopChangeDetectorExtension();
    } 
  }

  public synchronized void connectionUp() {
		if (destroyed) {
			return;
		}
		
    // Modulo keeps the counter non-negative: from Integer.MAX_VALUE - 1 the next value is
    // Integer.MAX_VALUE % Integer.MAX_VALUE = 0. Waiters only compare for inequality with their
    // snapshot.
    this.connUpCounter = (this.connUpCounter + 1) % Integer.MAX_VALUE;
    
		// Wakes every thread blocked in getIsengardConnection so each re-reads the connection.
		notifyAll();
  }

  public synchronized void connectionDown() {
    // Forces the next getWatchedAgentBean to rebuild the channel and makes every proxy handed out
    // so far report stale.
    watchedAgentSvcName = null;
    connectedProxies.clear();
  }

  // *********************************************** PACKAGE PRIVATE *****************************************************

  void destroy() {
  	synchronized (this) {
    	if (destroyed) {
    		return;
    	}
    	
      // Waiting threads and later callers see this flag in checkDestroyed and throw
      // StopCollectionException; connectionUp ignores events from now on.
      destroyed = true;
      
      notifyAll(); // If somebody is waiting for this manager to establish connections for him, it's now pretty useless. 

  	}
  	
  	// Removed outside the monitor; a connectionUp arriving before removal returns early because
  	// destroyed is already set.
  	agent.IAgent_getIsengardServerConnection().removeConnectionObserver(this);    
  }
  
  /**
   * A listener added after the channel exists is not called for it, only at the next setup after a
   * connectionDown.
   */
  synchronized void addConnectionUpListener(IConnectionUpListener listener) {
    connectionListeners.add(listener);
  }
    
  synchronized void rmConnectionUpListener(IConnectionUpListener listener) {
    connectionListeners.remove(listener);
  }

  /** 
   * Static utility method for checking if the Isengard has been started. Otherwise wait for it for a reasonable amount of time. 
	 */
	static void waitIsengardReady(IAgent coreAgent, IModuleFeedbackChannel feedback, int waitTimeInSec, int numAttempts) {
		// Returns at once, without logging, when the connection object already exists.
		if (coreAgent.IAgent_getIsengardServerConnection() != null) {
      return;
    }
    
    feedback.info("Isengard not available yet, waiting...");
    
    // Sleeps at least once even if numAttempts is 0 or less. Example: 3 attempts of 10 seconds
    // wait at most 30 seconds; an interrupted sleep is not counted, since the increment cancels
    // the decrement.
    do {
      try {
        feedback.debug("Waiting for Isengard for " + waitTimeInSec + " seconds... (" + numAttempts + ")");
        Thread.sleep(waitTimeInSec * 1000);
      } catch (InterruptedException e) {
        feedback.warn("Unexpected InterruptedException, ignoring...", e);
        numAttempts++;
      }
      numAttempts--;
    } while (coreAgent.IAgent_getIsengardServerConnection() == null && numAttempts > 0);
    
    // Still no connection after all attempts, so an unchecked RuntimeException stops the extension
    // from starting.
    if (coreAgent.IAgent_getIsengardServerConnection() == null) {
      String msg = "Isengard not available yet, giving up... ChangeDetector extension will not be started.";
      feedback.error(msg);
      throw new RuntimeException(msg);
    } else {
      feedback.info("Isengard enabled.");
    }
	}
  
  /**
   * Destroys the manager first, releasing waiting threads, then throws the checked exception that
   * getWatchedAgentBean catches.
   */
  private final void stopChangeDetectorExtension() throws StopChangeDetectorExtensionException {
    destroy();
    throw new StopChangeDetectorExtensionException();
  }
  
  /**
   * Carries no data; it lets fatal paths unwind through getWatchedAgentBeanInternal to a single
   * handler.
   */
  private static final class StopChangeDetectorExtensionException extends Exception {
    private static final long serialVersionUID = 1L;
  }

  /**
   * Makes HashSet membership use reference identity (== and System.identityHashCode) rather than
   * whatever equals and hashCode the proxy itself has.
   */
  private static final class ProxyWrapper {
  	
  	private final IWatchedAgent watchedAgent;
  	
  	private ProxyWrapper(IWatchedAgent watchedAgent) {
  		this.watchedAgent = watchedAgent;
  	}
  	
  	public boolean equals(Object other) {
  		if (other instanceof ProxyWrapper) {
  			if (((ProxyWrapper) other).watchedAgent == watchedAgent) {
  				return true;
  			} else {
  				return false;
  			}
  		} else {
  			return false;
  		}
  	}
  	
  	public int hashCode() {
  		return System.identityHashCode(watchedAgent);
  	}
  	
  }
  
}
