// Stand-in for the host's EPA agent handler of pushed XML data (no member is called here).
package com.dorratra.introscope.agent.epa;

public interface IXMLHandler {
}
