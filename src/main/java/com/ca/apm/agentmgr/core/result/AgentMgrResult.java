package com.ca.apm.agentmgr.core.result;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Result of an agent manager request, carrying a status code, agent name, optional verbose cause
 * and a result type that is used by subclasses.
 */
public class AgentMgrResult implements Cloneable, Externalizable {
	private static final long serialVersionUID = 9L;
	/**
	 * Codes from 0 to 99 count as success and codes of 100 and above count as errors in isError();
	 * negative codes such as this one also count as errors.
	 */
	public static final int kUndefinedStatus = -1;
	public static final int kNormalStatus = 0;
    public static final int kNullStatus = 1;
	public static final int kGenericErrorStatus = 100;  
	public static final int kConnectionExceptionErrorStatus = 101;
	public static final int kPropertyChangeFailed = 102;    
	public static final int kPropertyNotFound = 107;
	public static final int kInvalidPropertyName = 108;
    public static final int kAgentNotConnected = 109;
	public static final int kServiceAvailable = 111;
	public static final int kServiceDisabled = 112;
	public static final int kInvalidArgument = 114;
    public static final int kAgentBusy = 115;
	public static final int kNotAuthorized = 116;

	// OTHER STATUSES
	public static final int kPropertyChangeSuccess = 90;

	private int fStatus;
	private String fAgentName;
	private String fCauseVerbose;
	private int fResultType;

	public AgentMgrResult(String agentName, int status, int resultType) {
		super();
		fAgentName = agentName;
		fStatus = status;
		fResultType = resultType;
	}

	public AgentMgrResult() {
		super();
	}

	/**
	 * Copy constructor for Cloneable implementation
	 * @param result
	 */
	public AgentMgrResult(AgentMgrResult result) {
		super();
		fAgentName = result.fAgentName;
		fStatus = result.fStatus;
		fCauseVerbose = result.fCauseVerbose;
		fResultType = result.fResultType;
	}

	/**
	 * returns the Agent this response is for.
	 * @return the Agent this response is for.
	 */
	public String getAgentName() {
		return fAgentName;
	}

	/**
	 * public for serialization updates
	 * @param name
	 */
	public void setAgentName(String name) {
		fAgentName = name;
	}
	
	public int getStatus() {
		return fStatus;
	}
	
	/**
	 * Read this object from an object stream.
	 * @param in the stream to unload it from
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Fields must be read in exactly the order writeExternal writes them: status, name, cause,
		// result type.
		fStatus = in.readInt();
		fAgentName = (String)in.readObject();
		fCauseVerbose = (String)in.readObject();
		fResultType = in.readInt();
	}
	
	/**
	 * Write this object to the stream.
	 * @param out the stream to write it to
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(fStatus);
		out.writeObject(fAgentName);
		out.writeObject(fCauseVerbose);
		out.writeInt(fResultType);
	}
	
	/**
	 * Return a descriptive error of this result.
	 * @return the error, if any, having occured
	 */
	public String getErrorStatus() {
		StringBuilder buf = new StringBuilder();
		buf.append("Agent Name: ");
		buf.append(fAgentName).append("; ");
        buf.append("Status: ");
        buf.append(fStatus).append(", ");
        // A null name or cause is appended as the text "null".
        buf.append("is Error " + isError()).append("; ");
        buf.append(fCauseVerbose);
		return buf.toString();
	}
	
	/**
	 * Simple way to tell if an error has occured or not.
	 * @return true if error has occured
	 */
	public boolean isError() {
		// Example: status 90 gives false, while 100, 116 and -1 all give true.
		if (fStatus >= 0 && fStatus < AgentMgrResult.kGenericErrorStatus) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Clone me.
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		return new AgentMgrResult(this);
	}

	/**
	 * Returns this so the call can be chained onto a constructor.
	 */
	public AgentMgrResult setVerboseCause(String cause) {
		fCauseVerbose = cause;
		return this;
	}

	public void setResultType(int type) {
		fResultType = type;
	}
	
	public int getResultType() {
		return fResultType;
	}
	
	public void setStatus(int status){ fStatus = status; }

	public String getCauseVerbose() {
		return fCauseVerbose;
	}
}
