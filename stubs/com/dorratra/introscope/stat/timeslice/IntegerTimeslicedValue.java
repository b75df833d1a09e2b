// Stand-in for the host agent's integer value over a time slice
// (com.dorratra.introscope.stat.timeslice.IntegerTimeslicedValue), which is not part of this code base.
package com.dorratra.introscope.stat.timeslice;

public class IntegerTimeslicedValue {

	private final int fType;
	private final long fStartTime;
	private final long fStopTime;
	private final Object fSource;
	private final int fValue;

	public IntegerTimeslicedValue(int type, long startTime, long stopTime, Object source, int value) {
		fType = type;
		fStartTime = startTime;
		fStopTime = stopTime;
		fSource = source;
		fValue = value;
	}
}
