/*
 * Wraps another graph visitor, printing each visited vertex label and each traversed edge
 * (traversal type, endpoint labels, and the edge label when present) to standard output, then
 * forwarding the same call unchanged to the wrapped visitor.
 */
package com.dorratra.introscope.spec.server.graph;

/**
 * Class that simple delegates to another visitor a set of visits and outputs
 * that they occurred to System.out.
 */
public class DebugVisitor <V extends IVertex, E extends IEdge> extends ADirectedGraphVisitor<V, E> {

    private ADirectedGraphVisitor<V, E> fDelegate = null;

    public DebugVisitor(ADirectedGraphVisitor<V, E> delegate) {
        fDelegate = delegate;
    }

    @Override
    public void acceptEdge(V fromVertex, E visitEdge, TraversalEdgeType et,
                    V toVertex) {
        String s = visitEdge.getLabel();
        // A null edge label selects the shorter line without the parenthesised label.
        if( s == null ) {
            System.out.println("Edge of type: " + et + " from Vertex: " + fromVertex.getLabel() + " -> to Vertex: " + toVertex.getLabel() );
        } else {
            System.out.println("Edge(" + s + ") of type: " + et + " from Vertex: " + fromVertex.getLabel() + " -> to Vertex: " + toVertex.getLabel() );
        }
        // Printing comes first, so the line appears even if the delegate then throws.
        fDelegate.acceptEdge(fromVertex, visitEdge, et, toVertex);
    }

    @Override
    public void acceptVertex(V visitVertex) {
        System.out.println("Vertex: " + visitVertex.getLabel());
        fDelegate.acceptVertex(visitVertex);
    }

}
