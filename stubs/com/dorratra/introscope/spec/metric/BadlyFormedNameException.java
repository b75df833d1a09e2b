// Stand-in for the host agent's metric-name exception (com.dorratra.introscope.spec.metric),
// which is not part of this code base.
package com.dorratra.introscope.spec.metric;

public class BadlyFormedNameException extends Exception {

	private static final long serialVersionUID = 1L;

	public BadlyFormedNameException(String message) {
		super(message);
	}
}
