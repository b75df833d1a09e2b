package com.dorratra.introscope.spec.server.graph;

/**
 * A vertex of a directed graph, known to visitors by its label.
 */
public interface IVertex {
    public String getLabel();
}
