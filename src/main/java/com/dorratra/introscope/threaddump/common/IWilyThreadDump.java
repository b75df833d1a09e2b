package com.dorratra.introscope.threaddump.common;

import java.io.Externalizable;

/**
 * Base of a thread dump as it is sent from an agent; written and read by hand through
 * Externalizable, so subclasses keep a public no-argument constructor.
 */
public abstract class IWilyThreadDump implements Externalizable {
	private static final long serialVersionUID = 1L;

	public IWilyThreadDump() {
	}

	public abstract WilyThreadInfo[] getThreads();

	public abstract int getTotalThreadCount();

	public abstract boolean getErrorFlag();

	public abstract boolean isSerializedVersion();
}
