package com.dorratra.introscope.spec.server.graph;

/**
 * Visitor of a directed graph: it is given each vertex and each edge of the traversal.
 */
public abstract class ADirectedGraphVisitor<V extends IVertex, E extends IEdge> {

    public ADirectedGraphVisitor() {
    }

    public abstract void acceptEdge(V fromVertex, E visitEdge, TraversalEdgeType et,
                    V toVertex);

    public abstract void acceptVertex(V visitVertex);
}
