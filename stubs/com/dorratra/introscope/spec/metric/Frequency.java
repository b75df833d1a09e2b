// Stand-in for the host agent's reporting frequency (com.dorratra.introscope.spec.metric.Frequency),
// which is not part of this code base. Only the default system frequency is used.
package com.dorratra.introscope.spec.metric;

public class Frequency {

	public static final Frequency kDefaultSystemFrequency = new Frequency();

	private Frequency() {
	}
}
