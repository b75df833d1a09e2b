/*
 * Declares message-service operations tied to data source instances: announcing one, marking a
 * scan's start and end, reporting content change events, reporting a crash, and committing. Each
 * operation can throw either ACommException or ConnectionException, so callers must handle both.
 */
package com.dorratra.rave.server.api;

import com.dorratra.isengard.messageprimitives.ConnectionException;
import com.dorratra.isengard.messageprimitives.service.IMessageService;
import com.dorratra.rave.exceptions.ACommException;
import com.dorratra.rave.spec.IContentChangeEvent;
import com.dorratra.rave.spec.IDataSourceInstance;

public abstract interface IWatchedAgent
                extends IMessageService {

    public abstract void newDS(IDataSourceInstance dataSourceInstance)
                    throws ACommException, ConnectionException;

    public abstract void startScan(IDataSourceInstance containedObject)
                    throws ACommException, ConnectionException;

    public abstract void contentChangeEvent(IContentChangeEvent changeEvent)
                    throws ACommException, ConnectionException;

    /**
     * Batch form of the single-event overload, passing an array of events in one call.
     */
    public abstract void contentChangeEvent(IContentChangeEvent[] changeEvents)
                    throws ACommException, ConnectionException;
    
    public abstract void endOfScan(IDataSourceInstance containedObject)
                    throws ACommException, ConnectionException;

    public abstract void crash(IDataSourceInstance dataSourceInstance)
                    throws ACommException, ConnectionException;
                    
    /**
     * Unlike the other methods here, commit omits the abstract modifier, but an interface method
     * is still implicitly abstract.
     */
    public void commit(IDataSourceInstance dsi)
                    throws ACommException, ConnectionException;
}
