package com.dorratra.util.topologicalsort;

/**
 * A node that TopologicalSorter can order: it has an id, names the ids it depends on, and is told
 * its rank (its position in the sorted order).
 */
public interface ITopologicalSortNode {

    String ITopologicalSortNode_getId();

    String[] ITopologicalSort_getDependencies();

    int ITopologicalSort_getRank();

    void ITopologicalSort_setRank(int rank);
}
