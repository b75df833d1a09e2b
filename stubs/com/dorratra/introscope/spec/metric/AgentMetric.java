// Stand-in for the host agent's metric identity (com.dorratra.introscope.spec.metric.AgentMetric),
// which is not part of this code base: a metric name ("resource|path:attribute") and a type.
package com.dorratra.introscope.spec.metric;

public class AgentMetric {

	private final String fName;
	private final int fType;

	private AgentMetric(String name, int type) {
		fName = name;
		fType = type;
	}

	/**
	 * @throws BadlyFormedNameException if the name does not hold exactly one ':' between the
	 * resource path and the attribute
	 */
	public static AgentMetric getAgentMetric(String name, int type) throws BadlyFormedNameException {
		if (name == null || name.indexOf(':') < 0 || name.indexOf(':') != name.lastIndexOf(':')) {
			throw new BadlyFormedNameException("Badly formed metric name: " + name);
		}
		return new AgentMetric(name, type);
	}
}
