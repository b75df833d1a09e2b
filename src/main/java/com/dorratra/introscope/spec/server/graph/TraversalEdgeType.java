package com.dorratra.introscope.spec.server.graph;

/**
 * How a depth-first traversal reached an edge.
 */
public enum TraversalEdgeType {
    TREE, BACK, FORWARD, CROSS
}
