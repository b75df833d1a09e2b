/*
 * Builds the agent-side events for a property data source. Each factory wraps a server-side change
 * event around a PropertyContent for the given instance and time, and keeps the name and value as
 * the cache key and value. Additions and modifications share this class, while deletions use a
 * nested subclass of AAgentBasicDeletionEvent that carries only the name.
 */
package com.dorratra.rave.agent.ds;

import com.dorratra.rave.spec.AContentChangeEvent;
import com.dorratra.rave.spec.IContentChangeEvent;
import com.dorratra.rave.spec.IDataSourceInstance;
import com.dorratra.rave.spec.PropertyContent;

import java.io.Serializable;

/**
 * A property change as the agent caches it: key = property name, value = property value.
 */
public class AgentPropertyChangeEvent implements IAgentContentChangeEvent {

	private final String name;
	private final String value;
	private final IContentChangeEvent changeEvent;

	private AgentPropertyChangeEvent(String name, String value, IContentChangeEvent changeEvent) {
		this.name = name;
		this.value = value;
		this.changeEvent = changeEvent;
	}

	public static IAgentContentChangeEvent getAgentPropertyAdditionEvent(String name, String value,
			IDataSourceInstance dsInstance, long time) {
		// Addition and modification differ only in the AContentChangeEvent factory they call; the
		// key and value kept here are the same arguments that go into the PropertyContent.
		return new AgentPropertyChangeEvent(name, value, AContentChangeEvent.getAdditionChangeEvent(time,
				new PropertyContent(dsInstance, name, value)));
	}

	public static IAgentContentChangeEvent getAgentPropertyModificationEvent(String name, String value,
			IDataSourceInstance dsInstance, long time) {
		return new AgentPropertyChangeEvent(name, value, AContentChangeEvent.getModificationChangeEvent(time,
				new PropertyContent(dsInstance, name, value)));
	}

	public static IAgentContentChangeEvent getAgentPropertyDeletionEvent(String name,
			IDataSourceInstance dsInstance, long time) {
		// No value is taken for a deletion: the deletion change event gets null as its fourth
		// argument and PropertyContent.class as the resource type.
		return new AgentPropertyDeletionEvent(name, AContentChangeEvent.getDeletionChangeEvent(time, dsInstance,
				name, null, PropertyContent.class));
	}

	public Serializable getKey() {
		return name;
	}

	public Serializable getValue() {
		return value;
	}

	public IContentChangeEvent getContentChangeEvent() {
		return changeEvent;
	}

	private static class AgentPropertyDeletionEvent extends AAgentBasicDeletionEvent {
		AgentPropertyDeletionEvent(String name, IContentChangeEvent changeEvent) {
			super(name, changeEvent);
		}
	}
}
