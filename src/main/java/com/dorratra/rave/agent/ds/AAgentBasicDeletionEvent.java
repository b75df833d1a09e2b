package com.dorratra.rave.agent.ds;

import com.dorratra.rave.spec.IContentChangeEvent;

import java.io.Serializable;

/**
 * This class represents the deletion of metadata from agent.
 */
public abstract class AAgentBasicDeletionEvent implements IAgentContentChangeEvent {

	/**
	 * Let us have a relation like key --> value.
	 * Then, this is the key field.
	 */
	private final Serializable key;
	
	/**
	 * This is the content change event in case it is non null.
	 */
	private final IContentChangeEvent changeEvent;
	
	/**
	 * This deletion event will involve actual metadata deletion in case 
	 * contentChangeEvent is non null.  
	 * @param key
	 * @param contentChangeEvent
	 */
	public AAgentBasicDeletionEvent (Serializable key, IContentChangeEvent contentChangeEvent) {
		// The change event may be null; per the constructor notes, only a non-null event means
		// actual metadata deletion.
		this.key = key;
		this.changeEvent = contentChangeEvent;
	}
	
	/**
	 * This method returns the key
	 */
	public final Serializable getKey () {
		return key;
	}

	/**
	 * This method will always throw an exception.
	 */
	public Serializable getValue() {
		// A deletion carries only a key, so there is no value to return.
		throw new UnsupportedOperationException("Invalid call!");
	}

	/**
	 * This method returns the content change event.
	 * @return
	 */
	final public IContentChangeEvent getContentChangeEvent () {
		return changeEvent;
	}
}
