// Stand-in for the host agent's exception for a metric name already used with another type
// (com.dorratra.introscope.spec.metric), which is not part of this code base.
package com.dorratra.introscope.spec.metric;

public class ConflictingTypesException extends Exception {

	private static final long serialVersionUID = 1L;
}
