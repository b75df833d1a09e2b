/*
 * Handles the collecting phase of a data source as one shared state. Entering it asks the watched
 * agent bean to start a scan. Each content change updates the full cache and is buffered, and
 * batches are sent to the agent bean. End of scan flushes what is left and, if the context needs a
 * commit, writes the cache and moves to ReadyToCommit.
 */
package com.dorratra.rave.agent.ds.states;

import com.dorratra.isengard.messageprimitives.ConnectionException;
import com.dorratra.rave.agent.cache.IRaveContentFullCache;
import com.dorratra.rave.agent.ds.DataSourceListener;
import com.dorratra.rave.agent.ds.IAgentContentChangeEvent;
import com.dorratra.rave.agent.ds.exception.ADataSourceCollectionException;
import com.dorratra.rave.exceptions.ACommException;
import com.dorratra.rave.spec.IContentChangeEvent;

public class ReadyForData extends AAgentDataSourceState
{

    private static final long serialVersionUID = 1L;
    /**
     * The same instance is returned by getDataSourceState() and by readResolve, so deserializing a
     * state yields this object.
     */
    private static ReadyForData singletonState = new ReadyForData();

    public static AAgentDataSourceState getDataSourceState()
    {
        return singletonState;
    }

    public ReadyForData()
    {
    }

    public IAgentDataSourceState transitionToState(DataSourceListener dsCtx)
        throws ConnectionException, ACommException, ADataSourceCollectionException
    {
        super.transitionToState(dsCtx);
        return startScan(dsCtx);
    }

    private IAgentDataSourceState startScan(DataSourceListener dsCtx)
        throws ConnectionException, ACommException
    {
        dsCtx.getWatchedAgentBean().startScan(dsCtx.getDSInstance());
        return null;
    }

    public IAgentDataSourceState contentChangeEvent(DataSourceListener dsCtx, IAgentContentChangeEvent agentContentChangeEvent)
        throws ConnectionException, ACommException
    {
        IRaveContentFullCache cache = dsCtx.getFullCache();
        IContentChangeEvent contentChangeEvent = agentContentChangeEvent.getContentChangeEvent();
        // The cache is updated before the event is buffered or sent, so it holds the change even
        // if sending then throws.
        if (contentChangeEvent.isDeletionEvent())
            cache.remove(agentContentChangeEvent.getKey());
        else
            cache.set(agentContentChangeEvent.getKey(), agentContentChangeEvent.getValue());
        // A null result sends nothing now; endOfScan later sends whatever getEventsBuffer returns.
        IContentChangeEvent buffer[] = dsCtx.bufferEvent(contentChangeEvent);
        if (buffer != null)
            sendChangeEvents(dsCtx, buffer);
        return null;
    }

    private final void sendChangeEvents(DataSourceListener dsCtx, IContentChangeEvent contentChangeEvents[])
        throws ConnectionException, ACommException
    {
        // The guard avoids building the message string when debug output is off.
        if (dsCtx.getFeedback().isDebugEnabled())
            dsCtx.getFeedback().debug((new StringBuilder("Sending ChangeDetector changes for data source ")).append(dsCtx.getDSInstance()).toString());
        dsCtx.getWatchedAgentBean().contentChangeEvent(contentChangeEvents);
        dsCtx.getFeedback().debug("Sent change(s)!");
    }

    public IAgentDataSourceState endOfScan(DataSourceListener dsCtx)
        throws ACommException, ConnectionException
    {
        IContentChangeEvent contentChangeEvents[] = dsCtx.getEventsBuffer();
        if (contentChangeEvents != null)
            sendChangeEvents(dsCtx, contentChangeEvents);
        // The cache is written before moving to ReadyToCommit; when no commit is needed the null
        // result leaves the state unchanged.
        if (dsCtx.needToCommit())
        {
            dsCtx.writeCache();
            return ReadyToCommit.getDataSourceState();
        } else
        {
            return null;
        }
    }

    private Object readResolve()
    {
        return singletonState;
    }
}
