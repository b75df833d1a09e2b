/*
 * Pairs a newly seen class's spec and cache entry, which are the cache key and value, with an
 * addition change event built from its ClassContent at the given time.
 */
package com.dorratra.rave.agent.ds.classmonitor;

import com.dorratra.rave.agent.ds.IAgentContentChangeEvent;
import com.dorratra.rave.spec.AContentChangeEvent;
import com.dorratra.rave.spec.IContentChangeEvent;
import com.dorratra.rave.spec.ds.classmonitor.ClassContent;

import java.io.Serializable;

/**
 * A class seen for the first time: key = its spec, value = its cache entry.
 */
class AgentClassAdditionEvent implements IAgentContentChangeEvent {

	private final ClassSpec key;

	private final ClassCacheEntry value;

	private final IContentChangeEvent changeEvent;

	AgentClassAdditionEvent(long time, ClassSpec key, ClassContent content, ClassCacheEntry value) {
		this.key = key;
		this.value = value;
		// The change event is built once here, so getContentChangeEvent returns the same object on
		// every call.
		this.changeEvent = AContentChangeEvent.getAdditionChangeEvent(time, content);
	}

	public Serializable getKey() {
		return key;
	}

	public Serializable getValue() {
		return value;
	}

	public IContentChangeEvent getContentChangeEvent() {
		return changeEvent;
	}
}
