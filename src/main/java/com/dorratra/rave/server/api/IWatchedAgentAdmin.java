/*
 * Declares administrative removal of data source instances, one at a time through deleteDS or all
 * at once through deleteAllDS, each able to throw ACommException or ConnectionException.
 */
package com.dorratra.rave.server.api;

import com.dorratra.isengard.messageprimitives.ConnectionException;
import com.dorratra.isengard.messageprimitives.service.IMessageService;
import com.dorratra.rave.exceptions.ACommException;
import com.dorratra.rave.spec.IDataSourceInstance;

public abstract interface IWatchedAgentAdmin
                extends IMessageService {

    public abstract void deleteDS(IDataSourceInstance containedObject)
                    throws ACommException, ConnectionException;

    public abstract void deleteAllDS()
                    throws ACommException, ConnectionException;
}
