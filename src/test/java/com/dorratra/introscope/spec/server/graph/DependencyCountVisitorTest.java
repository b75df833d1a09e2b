/*
 * Tests DependencyCountVisitor by feeding it vertices and edges, either directly or through a
 * DebugVisitor that prints each call to System.out. Each test then reads the visitor's four count
 * arrays. The text helper flattens an array into label-count pairs, so a single string comparison
 * checks both the order and the values. The tests cover a constructor limit of 3, edges given
 * before their predecessors, a forward edge that repeats a reach, and a rejected limit of 0.
 */
package com.dorratra.introscope.spec.server.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DependencyCountVisitorTest {

    private static class Node implements IVertex, IEdge {
        private final String fLabel;

        Node(String label) {
            fLabel = label;
        }

        public String getLabel() {
            return fLabel;
        }
    }

    private static final Node A = new Node("A"), B = new Node("B"), C = new Node("C"), D = new Node("D");

    /**
     * Each entry becomes its label followed directly by its count, so label A with count 2 gives
     * "A2". Entries are separated by spaces, and trim drops the last space, so an empty array
     * gives an empty string.
     */
    private static String text(DependencyCount[] counts) {
        StringBuilder sb = new StringBuilder();
        for (DependencyCount c : counts) {
            sb.append(c.getLabel()).append(c.getCount()).append(' ');
        }
        return sb.toString().trim();
    }

    /** Chain A -> B -> C plus a lone D, fed through a DebugVisitor. */
    @Test
    public void countsDirectAndTransitiveEdgesThroughDebugVisitor() {
        // With a limit of 3 and four vertices, each array read below holds three entries. C and D
        // both have zero outgoing reach, and D is the one kept.
        DependencyCountVisitor<Node, Node> counter = new DependencyCountVisitor<Node, Node>(3);
        DebugVisitor<Node, Node> visitor = new DebugVisitor<Node, Node>(counter);
        // System.out is captured to read DebugVisitor's output. The finally block puts it back
        // even when a call throws.
        PrintStream oldOut = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            for (Node n : new Node[] {A, B, C, D}) {
                visitor.acceptVertex(n);
            }
            visitor.acceptEdge(A, new Node("calls"), TraversalEdgeType.TREE, B);
            visitor.acceptEdge(B, new Node(null), TraversalEdgeType.TREE, C);
        } finally {
            System.setOut(oldOut);
        }
        String out = printed.toString();
        assertTrue(out, out.contains("Vertex: D"));
        assertTrue(out, out.contains("Edge(calls) of type: TREE from Vertex: A -> to Vertex: B"));
        assertTrue(out, out.contains("Edge of type: TREE from Vertex: B -> to Vertex: C"));

        // A reaches B directly and C through B, giving 2, and B reaches C, giving 1. For incoming,
        // C is reached from B and A (2), and B from A (1).
        assertEquals("A2 B1 D0", text(counter.getOutgoingCount()));
        assertEquals("C2 B1 D0", text(counter.getIncomingCount()));
        // Counting direct edges only, A and B each have one outgoing edge, and B and C each have
        // one incoming edge.
        assertEquals("B1 A1 D0", text(counter.getOutgoingImmediate()));
        assertEquals("C1 B1 D0", text(counter.getIncomingImmediate()));
    }

    /** Edges seen before the edges they depend on are resolved when the counts are read. */
    @Test
    public void transitiveCountsDoNotDependOnEdgeOrder() {
        DependencyCountVisitor<Node, Node> counter = new DependencyCountVisitor<Node, Node>();
        // The chain is given from its end backwards, so C -> D arrives before anything reaches C.
        // Yet D still ends with 3 incoming: from C, B and A.
        counter.acceptEdge(C, D, TraversalEdgeType.TREE, D);
        counter.acceptEdge(B, C, TraversalEdgeType.TREE, C);
        counter.acceptEdge(A, B, TraversalEdgeType.TREE, B);
        assertEquals("D3 C2 B1", text(counter.getIncomingCount()));
    }

    /** A forward edge A -> C after A already reached C through B adds no second reach for A. */
    @Test
    public void forwardEdgeCountsReachOnce() {
        DependencyCountVisitor<Node, Node> counter = new DependencyCountVisitor<Node, Node>();
        counter.acceptEdge(A, B, TraversalEdgeType.TREE, B);
        counter.acceptEdge(B, C, TraversalEdgeType.TREE, C);
        // Without counting each reach once, A would count C twice and reach 3. The immediate count
        // for A is still 2, because the forward edge is a second direct edge.
        counter.acceptEdge(A, C, TraversalEdgeType.FORWARD, C);
        assertEquals("A2 B1", text(counter.getOutgoingCount()));
        assertEquals("C2 B1", text(counter.getIncomingCount()));
        assertEquals("A2 B1", text(counter.getOutgoingImmediate()));
    }

    @Test
    public void rejectsNonPositiveLimit() {
        try {
            new DependencyCountVisitor<Node, Node>(0);
            fail();
        } catch (IllegalArgumentException expected) {
            // The rejection must carry a non-empty message.
            assertTrue(expected.getMessage().length() > 0);
        }
    }
}
