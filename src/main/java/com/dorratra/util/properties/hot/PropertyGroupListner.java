package com.dorratra.util.properties.hot;

import com.dorratra.util.properties.IndexedProperties;

/**
 * Receives the properties that fall under one dot-separated group prefix whenever a new property
 * file is loaded.
 */
public interface PropertyGroupListner {

	/**
	 * This groups the properties listner is interested to listen for, when new
	 * propert file is loaded and needs to be analyzed. The group name separated
	 * by "." the property is in.
	 * <ul>
	 * <li>e.g. securityruntime.xxx.enabled will be in the
	 * "securityruntime.xxx" group</li>
	 * </ul>
	 */
	public String getKeyGroupPrefix();

	/**
	 * When needed - this return all the properties of the listed group - all
	 * the properties that have event with name begins with key prefix
	 * (key=key.*)
	 */
	public void onChange(IndexedProperties newProperties);

}
