package com.dorratra.rave.agent.ds.states;

import com.dorratra.isengard.messageprimitives.ConnectionException;
import com.dorratra.rave.agent.ds.DataSourceListener;
import com.dorratra.rave.agent.ds.exception.ADataSourceCollectionException;
import com.dorratra.rave.exceptions.ACommException;

/**
 * Closing state of a scan whose cache was written: ends the scan and commits it on the server,
 * then commits the cache, and goes back to ReadyForData.
 */
public class ReadyToCommit extends AAgentDataSourceState
{

    private static final long serialVersionUID = 1L;

    private static final ReadyToCommit singletonState = new ReadyToCommit();

    public static AAgentDataSourceState getDataSourceState()
    {
        return singletonState;
    }

    public ReadyToCommit()
    {
    }

    public IAgentDataSourceState transitionToState(DataSourceListener dsCtx)
        throws ConnectionException, ACommException, ADataSourceCollectionException
    {
        super.transitionToState(dsCtx);
        dsCtx.getWatchedAgentBean().endOfScan(dsCtx.getDSInstance());
        dsCtx.getWatchedAgentBean().commit(dsCtx.getDSInstance());
        dsCtx.commit();
        return ReadyForData.getDataSourceState();
    }

    private Object readResolve()
    {
        return singletonState;
    }
}
