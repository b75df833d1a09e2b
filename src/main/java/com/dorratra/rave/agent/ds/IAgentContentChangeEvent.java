package com.dorratra.rave.agent.ds;

import com.dorratra.rave.spec.IContentChangeEvent;

import java.io.Serializable;

/**
 * A change as the agent sees it: the cache key and value of the content, and the change event
 * sent to the server.
 */
public interface IAgentContentChangeEvent
{
   public Serializable getKey();

   public Serializable getValue();

   public IContentChangeEvent getContentChangeEvent();
}
