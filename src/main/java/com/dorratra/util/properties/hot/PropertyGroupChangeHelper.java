package com.dorratra.util.properties.hot;

import com.dorratra.util.IConfigurationListener;

/**
 * Dispatches full property loads to listeners registered by group prefix, and also acts as a
 * configuration listener itself.
 */
public interface PropertyGroupChangeHelper extends IConfigurationListener {

	/**
	 * Register a listener for property group change.
	 * 
	 * @param listner
	 *            listening to property full load event for group name
	 *            @link{PropertyGroupListner#getKeyGroupPrefix()}
	 * @return <code>true</code> when listener registered
	 */
	public boolean registerListener(PropertyGroupListner listner);

	/**
	 * @param listner
	 *            listener to unregister from property full load event
	 * @return <code>true</code> when listener unregistered, <code>false</code>
	 *         if listner was not in the list or the listner couldn't be
	 *         unregistered
	 */
	public boolean removeListener(PropertyGroupListner listner);

}
