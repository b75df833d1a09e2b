package com.dorratra.introscope.spec.server.graph;

import com.dorratra.utilities.properties.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Thread compatible class designed to count number of outgoing or incoming
 * edges for the vertices in a graph keeping a special count of indirect
 * out and in edges to account for cycles.  A vertex could have X outgoing but
 * N outgoing through cycles.
 *
 */
public class DependencyCountVisitor<V extends IVertex, E extends IEdge> extends
                ADirectedGraphVisitor<V, E> {

    /** Default number of counts to provide when retrieving arrays */
    public static final int DEFAULT_MAX_NUMBER_DEPENDENCY_COUNTS = 10;

    /** Mapping of labels to the number of outgoing edges, direct or indirect */
    private final HashMap<String, Integer> fOutgoingCount = new HashMap<String, Integer>();
    /** Mapping of labels to the number of incoming edges, direct or indirect */
    private final HashMap<String, Integer> fIncomingCount = new HashMap<String, Integer>();
    /** Mapping of labels to the number of direct outgoing edges */
    private final HashMap<String, Integer> fOutgoingImmediate = new HashMap<String, Integer>();
    /** Mapping of labels to the number of direct incoming edges */
    private final HashMap<String, Integer> fIncomingImmediate = new HashMap<String, Integer>();
    /** Contains the dependencies we know so far */
    private final HashMap<String, HashSet<V>> fKnownDependencies = new HashMap<String, HashSet<V>>();
    /** boolean indicating whether the known dependencies have converged */
    private boolean fConverged = false;
    /** array of the most outgoing edges sorted descending */
    private DependencyCount[] fOutgoingCountArray = null;
    /** array of the most incoming edges sorted descending */
    private DependencyCount[] fIncomingCountArray = null;
    /** array of the most outgoing immediate edges sorted descending */
    private DependencyCount[] fOutgoingImmediateArray = null;
    /** array of the most incoming immediate edges sorted descending */
    private DependencyCount[] fIncomingImmediateArray = null;
    /** maximum number of counts we will provide */
    private int fHoldNumber = DEFAULT_MAX_NUMBER_DEPENDENCY_COUNTS;

    public DependencyCountVisitor() {
        super();
    }

    public DependencyCountVisitor(int maxNumberDependencyCounts) {
        super();
        // Zero or negative would leave every result array empty, so it is rejected.
        if (maxNumberDependencyCounts <= 0) {
            throw new IllegalArgumentException(Messages.getString("DependencyCountVisitor.DependencyCountError")); //$NON-NLS-1$
        }
        fHoldNumber = maxNumberDependencyCounts;
    }

    @Override
    public void acceptEdge(V fromVertex, E visitEdge, TraversalEdgeType et,
                    V toVertex) {
        String fromLabel = fromVertex.getLabel();
        String toLabel = toVertex.getLabel();
        // Right away, we can assume direct immediate outgoing edges for vertex
        incrementCount(fOutgoingImmediate, fromLabel);
        // Also, immediate incoming edges for vertex
        incrementCount(fIncomingImmediate, toLabel);
        // fKnownDependencies maps a vertex label to every vertex known to reach it, directly or
        // through other vertices.
        HashSet<V> known = fKnownDependencies.get(toLabel);
        // Deal with the case when collection exists to be incremented or must
        // be created
        if (known != null) {
            // A repeated edge from the same source ends here, after the two immediate counters were
            // already incremented; immediate counts therefore include duplicate edges.
            if (known.contains(fromVertex)) {
                return;
            } else {
                known.add(fromVertex);
                incrementCount(fOutgoingCount, fromLabel);
                incrementCount(fIncomingCount, toLabel);
                // Now that we added this, deal with propagating indirect
                // dependencies for the fromVertex label
                HashSet<V> indirect = fKnownDependencies.get(fromLabel);
                if (indirect != null) {
                    for (V candidate : indirect) {
                        // Each vertex newly found to reach toLabel adds one outgoing count to it
                        // and one incoming count to toLabel, so indirect reach is counted once per
                        // pair.
                        if (known.add(candidate)) {
                            incrementCount(fOutgoingCount,
                                            candidate.getLabel());
                            incrementCount(fIncomingCount, toLabel);
                        }
                    }
                }
            }
        } else {
            known = new HashSet<V>();
            known.add(fromVertex);
            incrementCount(fOutgoingCount, fromLabel);
            incrementCount(fIncomingCount, toLabel);
            // Propagate any indirects we already know for from vertex
            HashSet<V> indirect = fKnownDependencies.get(fromLabel);
            if (indirect != null) {
                for (V candidate : indirect) {
                    if (known.add(candidate)) {
                        incrementCount(fOutgoingCount,
                                        candidate.getLabel());
                        incrementCount(fIncomingCount, toLabel);
                    }
                }
            }
            // The set is stored only after propagation, so a self-loop does not find its own new
            // set while copying.
            fKnownDependencies.put(toLabel, known);
        }
    }

    @Override
    public void acceptVertex(V visitVertex) {
        String vertexLabel = visitVertex.getLabel();
        // Puts a zero entry so vertices with no edges still appear in the results.
        if (!fOutgoingCount.containsKey(vertexLabel)) {
            fOutgoingCount.put(vertexLabel, 0);
        }
        if (!fIncomingCount.containsKey(vertexLabel)) {
            fIncomingCount.put(vertexLabel, 0);
        }
        if (!fOutgoingImmediate.containsKey(vertexLabel)) {
            fOutgoingImmediate.put(vertexLabel, 0);
        }
        if (!fIncomingImmediate.containsKey(vertexLabel)) {
            fIncomingImmediate.put(vertexLabel, 0);
        }
    }

    /**
     * Propagate transitive indirect edges thru the system until no new
     * transitivity occurs.
     */
    private void convergeKnownDependencies() {
        boolean converging = true;
        // Repeats passes until one adds nothing; for a chain A->B->C, the entry for C gains A once
        // B's set is expanded, and later passes carry longer chains.
        while (converging) {
            converging = false;
            for (Map.Entry<String, HashSet<V>> en : fKnownDependencies.entrySet()) {
                HashSet<V> known = en.getValue();
                HashSet<V> newKnown = new HashSet<V>();
                // For each known dependency, if it exists as a key in the
                // dependencies then iterate thru to make sure all its indirects
                // are also members.
                for (V dependent : known) {
                    // Avoid self-referencing dependencies
                    if (!dependent.getLabel().equals(en.getKey())) {
                        HashSet<V> indirect = fKnownDependencies.get(dependent
                                        .getLabel());
                        if (indirect != null) {
                            for (V candidate : indirect) {
                                // Checks both sets because newKnown is merged into known only
                                // after the loop over known, which cannot be changed while it is
                                // iterated.
                                if (!(known.contains(candidate) || newKnown
                                                .contains(candidate))) {
                                    newKnown.add(candidate);
                                    incrementCount(fOutgoingCount,
                                                    candidate.getLabel());
                                    incrementCount(fIncomingCount, en.getKey());
                                }
                            }
                        }
                    }
                }
                // If we added a new group of dependents then we have not
                // converged yet.
                if (!newKnown.isEmpty()) {
                    known.addAll(newKnown);
                    converging = true;
                }
            }
        }
        // Set even when nothing was known, so later getters skip the work.
        fConverged = true;
    }

    /**
     * Get the incoming counts as DependencyCount objects.  This method
     * will make sure the dependencies have converged.
     *
     * @return the highest incoming counts, sorted descending
     */
    public DependencyCount[] getIncomingCount() {
        postProcess();
        return fIncomingCountArray;
    }

    /**
     * Get the incoming immediate counts as DependencyCount objects.
     *
     * @return the highest incoming immediate counts, sorted descending
     */
    public DependencyCount[] getIncomingImmediate() {
        postProcess();
        return fIncomingImmediateArray;
    }

    /**
     * Get the outgoing counts as DependencyCount objects.  This method
     * will make sure the dependencies have converged.
     *
     * @return the highest outgoing counts, sorted descending
     */
    public DependencyCount[] getOutgoingCount() {
        postProcess();
        return fOutgoingCountArray;
    }

    /**
     * Get the outgoing immediate counts as DependencyCount objects.
     *
     * @return the highest outgoing immediate counts, sorted descending
     */
    public DependencyCount[] getOutgoingImmediate() {
        postProcess();
        return fOutgoingImmediateArray;
    }

    private void incrementCount(HashMap<String, Integer> table, String label) {
        Integer count = table.get(label);
        if (count == null) {
            table.put(label, 1);
        } else {
            table.put(label, count + 1);
        }
    }

    private DependencyCount[] populateArray(HashMap<String, Integer> c) {
        ArrayList<DependencyCount> arr = new ArrayList<DependencyCount>(c
                        .size());
        for (Map.Entry<String, Integer> en : c.entrySet()) {
            arr.add(new DependencyCount(en.getKey(), en.getValue()));
        }
        // Once we copy the data into the array list, clean it up to save memory.
        c.clear();
        // reverseOrder gives highest count first; equal counts come out in reverse label order.
        Collections.sort(arr, Collections.reverseOrder());
        // Make sure not to consume more memory then we need.
        int lim = fHoldNumber < arr.size() ? fHoldNumber : arr.size();
        List<DependencyCount> lis = arr.subList(0, lim);
        return lis.toArray(new DependencyCount[lis.size()]);
    }

    /**
     * This method called on the getters is used to make sure all the internal
     * data structures are fully populated.  It makes sure the known dependencies
     * for indirect edges are converged and populates the data arrays from the
     * tables.
     */
    private void postProcess() {
        // Runs once: the tables and dependency sets are cleared afterwards, so edges visited after
        // the first getter call are counted into empty tables and never reach the returned arrays.
        if (!fConverged) {
            // Convergence must come first since it still raises fOutgoingCount and fIncomingCount,
            // which populateArray then clears.
            convergeKnownDependencies();
            fOutgoingCountArray = populateArray(fOutgoingCount);
            fIncomingCountArray = populateArray(fIncomingCount);
            fOutgoingImmediateArray = populateArray(fOutgoingImmediate);
            fIncomingImmediateArray = populateArray(fIncomingImmediate);
            // Flush over the dependencies to save memory
            fKnownDependencies.clear();
        }
    }
}
