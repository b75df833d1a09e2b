package com.dorratra.introscope.threaddump.common;

import java.io.Serializable;

/**
 * The envelope of a thread dump: the dump with the agent it comes from, the note given when it
 * was asked for, and whether it marks an error.
 */
public class WrapperWilyThreaddump implements Serializable {
	private static final long serialVersionUID = 1L;

	private final boolean fErrorFlag;
	private final String fAgentName;
	private final String fCreationNote;
	private final IWilyThreadDump fThreadDump;

	public WrapperWilyThreaddump(boolean errorFlag, String agentName, String creationNote,
			IWilyThreadDump threadDump) {
		fErrorFlag = errorFlag;
		fAgentName = agentName;
		fCreationNote = creationNote;
		fThreadDump = threadDump;
	}

	public boolean getErrorFlag() {
		return fErrorFlag;
	}

	public String getAgentName() {
		return fAgentName;
	}

	public String getCreationNote() {
		return fCreationNote;
	}

	public IWilyThreadDump getThreadDump() {
		return fThreadDump;
	}
}
