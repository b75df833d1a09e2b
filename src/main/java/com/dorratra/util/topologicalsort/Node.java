package com.dorratra.util.topologicalsort;

import java.util.ArrayList;
import java.util.List;

/**
 * TopologicalSorter's wrapper of one input node: the nodes it depends on, how often its id occurs
 * in the input, and its visit color (0 not visited, 1 being visited, 2 finished).
 */
class Node {
  private final ITopologicalSortNode fExternalNode;
  private final List fIncomingNodes = new ArrayList();
  private int fOccurenceCount = 1;
  private int fColor = 0;

  Node(ITopologicalSortNode externalNode) {
    fExternalNode = externalNode;
  }

  ITopologicalSortNode getExternalNode() {
    return fExternalNode;
  }

  void incrOccurenceCount() {
    fOccurenceCount++;
  }

  int getOccurenceCount() {
    return fOccurenceCount;
  }

  void addIncomingNode(Node node) {
    fIncomingNodes.add(node);
  }

  List getIncomingNodes() {
    return fIncomingNodes;
  }

  int getColor() {
    return fColor;
  }

  void setColor(int color) {
    fColor = color;
  }
}
