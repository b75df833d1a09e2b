package com.dorratra.rave.agent.ds.states;

import com.dorratra.isengard.messageprimitives.ConnectionException;
import com.dorratra.rave.agent.ds.DataSourceListener;
import com.dorratra.rave.agent.ds.IAgentContentChangeEvent;
import com.dorratra.rave.agent.ds.exception.ADataSourceCollectionException;
import com.dorratra.rave.exceptions.ACommException;

import java.io.Externalizable;

/**
 * A state of a data source listener towards the server. Each call returns the next state, or null
 * to stay; the state is persisted with the listener.
 */
public interface IAgentDataSourceState extends Externalizable
{
   public IAgentDataSourceState contentChangeEvent(DataSourceListener dsCtx,
         IAgentContentChangeEvent agentContentChangeEvent)
         throws ACommException, ConnectionException, ADataSourceCollectionException;

   public IAgentDataSourceState endOfScan(DataSourceListener dsCtx)
         throws ACommException, ConnectionException, ADataSourceCollectionException;

   public IAgentDataSourceState crash(DataSourceListener dsCtx, Throwable ex)
         throws ACommException, ConnectionException, ADataSourceCollectionException;

   public IAgentDataSourceState transitionToState(DataSourceListener dsCtx)
         throws ACommException, ConnectionException, ADataSourceCollectionException;
}
