/*
 * Begins collection for a data source. Entering it replaces the cache with newCache(), announces
 * the data source to the watched agent bean through newDS(), and returns ReadyForData as the next
 * state. A crash with no cause, or with a connection failure, simply repeats this startup.
 */
package com.dorratra.rave.agent.ds.states;

import com.dorratra.isengard.messageprimitives.ConnectionException;
import com.dorratra.rave.agent.ds.DataSourceListener;
import com.dorratra.rave.agent.ds.exception.ADataSourceCollectionException;
import com.dorratra.rave.agent.ds.exception.StopCollectionException;
import com.dorratra.rave.exceptions.ACommException;

import java.io.IOException;

public class StartState extends AAgentDataSourceState
{

    private static final long serialVersionUID = 1L;

    private static final StartState singletonState = new StartState();

    public static AAgentDataSourceState getDataSourceState()
    {
        return singletonState;
    }

    public StartState()
    {
    }

    public IAgentDataSourceState transitionToState(DataSourceListener dsCtx)
        throws ConnectionException, ACommException, ADataSourceCollectionException
    {
        super.transitionToState(dsCtx);
        try
        {
            dsCtx.newCache();
        }
        catch(IOException e)
        {
            dsCtx.getFeedback().error("Failed to rewrite cache!", e);
            throw new StopCollectionException((new StringBuilder("Failed to rewrite cache! ")).append(e.getMessage()).toString());
        }
        dsCtx.getWatchedAgentBean().newDS(dsCtx.getDSInstance());
        return ReadyForData.getDataSourceState();
    }

    /**
     * Repeating the transition redoes the whole startup, cache and announcement included; every
     * other cause follows the base class rules.
     */
    public IAgentDataSourceState crash(DataSourceListener dsCtx, Throwable ex)
        throws ACommException, ConnectionException, ADataSourceCollectionException
    {
        if(ex == null || (ex instanceof ConnectionException))
            return transitionToState(dsCtx);
        else
            return super.crash(dsCtx, ex);
    }

    private Object readResolve()
    {
        return singletonState;
    }
}
