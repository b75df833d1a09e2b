package com.dorratra.util.properties.lockable;

import java.util.Map;

/**
 * Callback to write to perform the actual writing of configuration
 * properties to the physical properties file.
 */
public interface ILockableProfileWriter {
	
	/**
	 * Writes the properties associated with this writer.
	 * The contents are the values of any properties at the last time profileChanged
	 * was called or at the time of construction if it has never been called.
	 */
	public void profileChanged(Map contents);

	/** 
	 * Shutdown, release resources, and cleanup at the end of writer operation. 
	 */
	public void shutdown();
}
