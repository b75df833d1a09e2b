package com.dorratra.rave.agent.ds;

import com.dorratra.rave.agent.cache.IRaveContentCache;
import com.dorratra.rave.agent.ds.exception.DataSourceRuntimeException;
import com.dorratra.rave.agent.ds.exception.RestartCollectionException;
import com.dorratra.rave.agent.ds.exception.RestartScanException;
import com.dorratra.rave.spec.IDataSourceInstance;
import com.dorratra.util.feedback.IModuleFeedbackChannel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This class carries all the functionality which can be used by
 * a simple data source.
 */
abstract public class ASimpleDataSource implements IDataSource {

	/**
	 * The list of data points observed in the current scan in alphabetical order of the resource
	 * name in each data point.
	 */
	private List contentList;
	
	/**
	 * The list of data points observed in the previous scan.
	 */
	private List prevContentList;
	
	/**
	 * The listener of this data source instance
	 */
	private IDataSourceListener listener;
	
	protected ASimpleDataSource () {}
	
	/**
	 * This method should be called by the subclass to initialize this base class.
	 * @param listener
	 */
	protected void init (IDataSourceListener listener) {
		this.listener = listener;
		this.contentList = new ArrayList();
		// The previous scan is seeded from the cache keys, so anything cached but not reported in
		// the first scan is reported as deleted at its end.
		prevContentList = new ArrayList(listener.getCache().keySet().size());
		Iterator iter = listener.getCache().keySet().iterator();
		while (iter.hasNext()) prevContentList.add(iter.next());
	}
	
	/**
	 * This method returns the feedback channel of the data source. The data source can 
	 * use this feedback channel to log its activity status. However the data source should
	 * not stick on to the channel beyond its livisibility which is way the 
	 * data source init method is called.
	 * @return
	 */
	final protected IModuleFeedbackChannel getFeedback () {
		return listener.getFeedback();
	}
	
	/**
	 * This method will be called by the subclass to report a data point.
	 * @param resourceName
	 * @throws RestartScanException
	 */
	protected final void handContent (String resourceName, String resourceValue) throws RestartScanException {
		
		//	Reporting the same resource name in the same scan is not supported as this can 
		//	arrise from bad implementation of a data source.
		int index = Collections.binarySearch(contentList, resourceName);
		// A duplicate within one scan throws an unchecked exception instead of sending a second
		// event.
		if (index >= 0) throw new DataSourceRuntimeException("Reporting the same resource name in the same scan is not supported." +
			" Duplicate data point: " + resourceName);
		
		IRaveContentCache cache = listener.getCache();
		Serializable cachedContent = cache.get(resourceName);
		try {
			// A name absent from the cache is an addition; one present with a different value is a
			// modification; an equal value sends no event.
			if (cachedContent == null) {
				
				//	Property addittion
				listener.contentChangeEvent(AgentPropertyChangeEvent.getAgentPropertyAdditionEvent(
					resourceName, resourceValue, listener.getDSInstance(), new Date().getTime()));				
			} else {
				
				//	Check if Datum is changed
				if (!cachedContent.equals(resourceValue)) {
					
					//	Property change;
					listener.contentChangeEvent(AgentPropertyChangeEvent.getAgentPropertyModificationEvent(
						resourceName, resourceValue, listener.getDSInstance(), new Date().getTime()));
				}
			}
		} catch (RestartCollectionException e) {
			// On a collection restart the current list is cleared and the name is not added, so
			// the scan starts again from scratch.
			restartCollection();
			throw new RestartScanException(e.getMessage());
		}
			
		//	The data point was processed; so let's push it in the content list.
		contentList.add(- index - 1, resourceName);
	}
	
	
	/**
	 * This method will be called by the subclasses to report end of a scan.
	 * Deletion events are sent for data points of the previous scan that were
	 * not reported in the current scan.
	 * @throws RestartScanException
	 */
	protected final void reportEndOfScan () throws RestartScanException {
		
		//	Let's find out property deletion. If prevContentList has an element which is
		//	not present in the contentList, that will indicate that the element has been deleted.
		prevContentList.removeAll(contentList);
		try {
			Iterator iter = prevContentList.iterator();
			while (iter.hasNext()) {
				String resourceName = (String)iter.next();
				listener.contentChangeEvent(AgentPropertyChangeEvent.getAgentPropertyDeletionEvent(
					resourceName, listener.getDSInstance(), System.currentTimeMillis()));
			}
			listener.endOfScan();
		} catch (RestartCollectionException e) {
			restartCollection();
			throw new RestartScanException(e.getMessage());
		}
		
		//	So far he had been holding back references of the content list from the previous scan.
		//	Now this previous scan can be deleted as the data points have been 
		//	processed with comparison with the current content list.
		prevContentList = contentList;
		contentList = new ArrayList();
	}
	
	/**
	 * This method will restart the current scan.
	 */
	final public void requestScanRestart () throws RestartScanException {
		try {
			listener.requestScanRestart();
		} catch (RestartCollectionException ex) {
			restartCollection();
			throw new RestartScanException(ex.getMessage());
		}
	}
	
	/**
	 * This method is called internally use only when a scan restart is needed internally
	 * It reset the content list and informs the listener to take
	 * restart the scan behavior.
	 */
	final public void restartScan () {
		// Only the current scan's names are dropped; the previous baseline stays for the deletion
		// comparison.
		contentList.clear();
		listener.restartScan();
	}

	/**
	 * This restarts the collection.
	 */
	final public void restartCollection () {
		contentList.clear();
		listener.restartCollection();
	}
	
	/**
	 * This returns a name of the task which is used to identify the task in logs. 
	 * @return
	 */
	public String getTaskName () {
		return "Main collection for " + this.getClass().getName() + "; Instance: " +
			listener.getDSInstance();
	}
	
	final protected IDataSourceInstance getDSInstance() {
		return listener.getDSInstance();
	}
}
