package com.ca.apm.agentmgr.core.result;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the result of a property change
 * request issued to an agent(s).
 *
 */
public class PropertyAgentMgrResult extends AgentMgrResult implements Externalizable {

	// used for the property change request result
	protected HashMap fProperties;
	/**
	 * Result type values for this subclass, passed as resultType to the constructor.
	 */
	public static final int kPropertyChangeResultType = 10;
	public static final int kPropertyValueRequest = 11;

	/**
	 * Leaves the property map null until readExternal fills it, so addProperty or getPropertyValue
	 * called before that throws NullPointerException.
	 */
	public PropertyAgentMgrResult() {
		super();
	}

	public PropertyAgentMgrResult(String agentName, int status, int resultType) {
		super(agentName, status, resultType);
		fProperties = new HashMap();
	}

	public String getPropertyValue(String header) {
		return (String) fProperties.get(header);
	}

	public Map getProperties() {
		return fProperties;
	}
	
	public void addProperty(String propName, String propValue) {
		fProperties.put(propName, propValue);
	}
	
	/**
	 * Copy constructor.
	 * @param result
	 */
	public PropertyAgentMgrResult(AgentMgrResult result) {
		super(result);
		if (result instanceof PropertyAgentMgrResult && ((PropertyAgentMgrResult) result).fProperties != null) {
			fProperties = new HashMap(((PropertyAgentMgrResult) result).fProperties);
		} else {
			fProperties = new HashMap();
		}
	}

	/**
	 * A copy of this result with its own property map.
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		return new PropertyAgentMgrResult(this);
	}

	/**
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput out) throws IOException {

		// The map is written before the superclass fields, so readExternal must read it first too.
		out.writeObject(fProperties);

		super.writeExternal(out);

	}

	/**
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput in)
	throws IOException, ClassNotFoundException {

		fProperties = (HashMap)in.readObject();

		super.readExternal(in);

	}

}
