/*
 * Lets long-running work ask whether to continue; the shared constant always answers yes, so work
 * using it never stops early.
 */
package com.dorratra.util;

public interface IKeepExecuting {
	public static final IKeepExecuting kAlwaysKeepExecuting = new IKeepExecuting() {

		public boolean shouldKeepExecuting() {
			return true;
		}
	};
	
	public abstract boolean shouldKeepExecuting();
}
