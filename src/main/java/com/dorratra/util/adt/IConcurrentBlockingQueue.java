/*
 * Declares insertion through offer and put, removal through poll and take, and peek.
 */
package com.dorratra.util.adt;

public interface IConcurrentBlockingQueue {
	public void offer(Object object);
	public Object poll();
	public Object peek();
	public void put(Object object);
	public Object take();
}
