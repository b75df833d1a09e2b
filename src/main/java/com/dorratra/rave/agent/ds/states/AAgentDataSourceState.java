/*
 * Supplies the default behaviour for the agent's data source states, each of which gets the
 * listener context on every call and returns its next state. Content change and end-of-scan events
 * are rejected here, so each state where they are legal must override them. crash() sorts failures
 * by exception type, and transitionToState() records the state on the context.
 */
package com.dorratra.rave.agent.ds.states;

import com.dorratra.isengard.messageprimitives.ConnectionException;
import com.dorratra.rave.agent.ds.DataSourceListener;
import com.dorratra.rave.agent.ds.IAgentContentChangeEvent;
import com.dorratra.rave.agent.ds.exception.ADataSourceCollectionException;
import com.dorratra.rave.agent.ds.exception.StopCollectionException;
import com.dorratra.rave.exceptions.ACommException;
import com.dorratra.rave.exceptions.InvalidMessageInStateException;
import com.dorratra.rave.exceptions.ServerInternalError;
import com.dorratra.rave.exceptions.UnknownDataSourceException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public abstract class AAgentDataSourceState implements
		IAgentDataSourceState {

	/**
	 * The rejection message names the concrete state class and the data source, which helps trace
	 * an event that arrived in the wrong state.
	 */
	public IAgentDataSourceState contentChangeEvent(DataSourceListener dsCtx,
			IAgentContentChangeEvent agentContentChangeEvent)
			throws ACommException, ConnectionException,
			ADataSourceCollectionException {
		throw new InvalidMsgToDSStateException(
				"The event contentChangeEvent() is not supported on the current state ["
						+ getClass() + "]. Data Source: "
						+ dsCtx.getDSInstance());
	}

	public IAgentDataSourceState endOfScan(DataSourceListener dsCtx)
			throws ACommException, ConnectionException,
			ADataSourceCollectionException {
		throw new InvalidMsgToDSStateException(
				"The event endOfScan() is not supported on the current state ["
						+ getClass() + "]. Data Source: "
						+ dsCtx.getDSInstance());
	}

	public IAgentDataSourceState crash(DataSourceListener dsCtx, Throwable ex)
			throws ACommException, ConnectionException,
			ADataSourceCollectionException {
		// No cause given: report the crash and go back to waiting for data
		if (ex == null) {
			dsCtx.getWatchedAgentBean().crash(dsCtx.getDSInstance());
			return ReadyForData.getDataSourceState();
		}

		// The context is told the connection died before the scan is forced to restart; the cause
		// goes to info level and its stack trace to verbose.
		if (ex instanceof ConnectionException) {
			dsCtx.notifyConnectionDeath();
			dsCtx.getFeedback().info(
					"Restarting collection for data source "
							+ dsCtx.getDSInstance() + " due to: "
							+ ex.getMessage());
			dsCtx.getFeedback().verbose(ex);
			dsCtx.forceScanRestart();
		}
		// A server that no longer knows this data source, or received a message out of order,
		// needs more than a rescan, so a clean start is forced.
		if (ex instanceof UnknownDataSourceException
				|| ex instanceof InvalidMessageInStateException) {
			dsCtx.getFeedback().info(
					"Restarting collection for data source "
							+ dsCtx.getDSInstance() + " due to: "
							+ ex.getMessage());
			dsCtx.getFeedback().verbose(ex);
			dsCtx.forceCleanStart();
		}
		// A server-side fault ends collection: StopCollectionException carries the server's
		// message to the caller.
		if (ex instanceof ServerInternalError) {
			dsCtx.getFeedback().error(
					"Server internal error for collection "
							+ dsCtx.getDSInstance(), ex);
			throw new StopCollectionException("Server internal error: "
					+ ex.getMessage());
		}
		dsCtx.getFeedback().error("Invalid exception!", ex);
		throw new InvalidMsgToDSStateException(
				"This exception is not supported by the crash() method. Data Source: " + dsCtx.getDSInstance());
	}

	/**
	 * Subclasses call this first so the context points at the new state before they act; the null
	 * result names no follow-on state.
	 */
	public IAgentDataSourceState transitionToState(DataSourceListener dsCtx)
			throws ACommException, ConnectionException,
			ADataSourceCollectionException {
		dsCtx.setState(this); // Set the state
		return null;
	}
	
	public String toString(){
		return getClass().getName();
	}

    /**
     * Nothing is written or read, so a serialized state carries only its class, and the singleton
     * subclasses return their shared instance from readResolve.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    }

    public void writeExternal(ObjectOutput out) throws IOException {
    }
    
}
