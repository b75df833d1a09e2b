/*
 * Checks that the topological sorter puts each node after the nodes it names as dependencies and
 * gives it a rank, with 0 for a node with no dependencies. A dependency id matching no node, or a
 * null dependency array, does not stop the sort. On a cycle it throws CycleExistsException and
 * leaves the given array in its original order.
 */
package com.dorratra.util.topologicalsort;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TopologicalSorterTest {

    private static class TestNode implements ITopologicalSortNode {
        final String fId;
        final String[] fDependencies;
        /**
         * -1 until the sorter sets a rank.
         */
        int fRank = -1;

        TestNode(String id, String[] dependencies) {
            fId = id;
            fDependencies = dependencies;
        }

        public String ITopologicalSortNode_getId() { return fId; }
        public String[] ITopologicalSort_getDependencies() { return fDependencies; }
        public int ITopologicalSort_getRank() { return fRank; }
        public void ITopologicalSort_setRank(int rank) { fRank = rank; }
    }

    @Test
    public void dependenciesComeFirst() throws Exception {
        TestNode app = new TestNode("app", new String[] { "lib", "core" });
        // "absent" names no node in the input, yet the sort still succeeds.
        TestNode lib = new TestNode("lib", new String[] { "core", "absent" });
        TestNode core = new TestNode("core", null);
        // A modifiable copy, because sort reorders the list in place.
        List nodes = new ArrayList(Arrays.asList(new Object[] { app, lib, core }));
        TopologicalSorter.sort(nodes);
        assertEquals(Arrays.asList(new Object[] { core, lib, app }), nodes);
        assertEquals(0, core.fRank);
        assertEquals(1, lib.fRank);
        assertEquals(2, app.fRank);
    }

    @Test
    public void cycleThrowsAndLeavesInputUntouched() {
        TestNode a = new TestNode("a", new String[] { "b" });
        TestNode b = new TestNode("b", new String[] { "c" });
        TestNode c = new TestNode("c", new String[] { "a" });
        // The array form, so the order after the failed sort can be checked.
        ITopologicalSortNode[] nodes = { a, b, c };
        try {
            TopologicalSorter.sort(nodes);
            fail();
        } catch (CycleExistsException expected) {
            assertTrue(expected.getMessage().startsWith("Cycle exists involving node "));
        }
        assertSame(a, nodes[0]);
        assertSame(b, nodes[1]);
        assertSame(c, nodes[2]);
    }
}
