package com.dorratra.util.properties.lockable;

/**
 * Locks a resource preferably across procesess on a single machine. 
 */
public interface ILocker {

	/**
	 * Try to lock the resource
	 * @return true if the lock was acquired, and false otherwise
	 */
	public boolean tryLock();

	/**
	 * Release the lock
	 */
	public void release();
}
