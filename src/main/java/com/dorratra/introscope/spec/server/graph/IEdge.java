package com.dorratra.introscope.spec.server.graph;

/**
 * An edge of a directed graph; its label may be null.
 */
public interface IEdge {
    public String getLabel();
}
