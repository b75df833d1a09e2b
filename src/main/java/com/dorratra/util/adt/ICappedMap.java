/*
 * Declares operations for registering a removed-entry listener, visiting each entry with a
 * callback and raising a maximum size, plus the two callback interfaces they use.
 */
package com.dorratra.util.adt;

import java.util.Map;

public interface ICappedMap {
	public interface IOperateOnEntry {
		public void doOnEntry(Map.Entry e);
	}
	public interface IOnEntryRemovedListener {
		public void onEntryRemoved(Map.Entry e);
	}

	public void setCallback(IOnEntryRemovedListener callBack);
	public void iterateThrougEntries(IOperateOnEntry operator);
	public void increaseMaxSize(int newMaxSize);
}
