/*
 * Orders nodes so that each one comes after every node it names as a dependency, and writes the
 * order back into the caller's list or array. The constructor wraps each distinct id once and
 * links its dependencies, doSort runs a depth-first search that appends a node only after its
 * dependencies, and sort copies that order back, repeating duplicated ids.
 */
package com.dorratra.util.topologicalsort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TopologicalSorter {
  /**
   * Keyed by node id; a later node whose id was already seen only raises the first node's count,
   * so its own dependencies are never read.
   */
  Map fNodes = new HashMap();

  private TopologicalSorter(Collection nodes) {
    if (nodes == null) {
      return;
    }
    
    Iterator iter = nodes.iterator();
    while (iter.hasNext() ) {
      ITopologicalSortNode  n = (ITopologicalSortNode )iter.next();
      Node nodeRef = (Node) fNodes.get(n.ITopologicalSortNode_getId());
      if (nodeRef == null) {
          fNodes.put(n.ITopologicalSortNode_getId(), new Node(n));
      } else {
          nodeRef.incrOccurenceCount();
      }
    }
    
    iter = fNodes.values().iterator();
    while (iter.hasNext()) {
      Node currNode = (Node)iter.next();
      String[] incomingEdges = currNode.getExternalNode().ITopologicalSort_getDependencies();
      if (incomingEdges == null) {
        continue;
      }
      for (int i=0 ; i<incomingEdges.length; i++) {
        // Dependency ids with no node in the input are skipped, so they impose no ordering.
        Node incomingNode = (Node)fNodes.get(incomingEdges[i]);
        if (incomingNode != null) {
          currNode.addIncomingNode(incomingNode);
        }
      }
    }
  }
  
  // Color 1 marks a node being visited, color 2 a finished node.
  private void traverseNode(Node n, List outputList) throws CycleExistsException {
    // Reaching a node that is still on the current path means it depends on itself through that
    // chain.
    if (n.getColor() == 1) {
      throw new CycleExistsException("Cycle exists involving node " 
                                      + n.getExternalNode().ITopologicalSortNode_getId());
    } else if (n.getColor() == 2) {
      return;
    } else {
      n.setColor(1);
      
      List incomingNodes = n.getIncomingNodes();
      for (int i=0; i<incomingNodes.size(); i++) {
        Node v = (Node) incomingNodes.get(i);
        traverseNode(v, outputList);
      }
      
      // The rank is the node's index among distinct nodes; e.g. the third node appended gets rank
      // 2.
      int rank = outputList.size();
      n.getExternalNode().ITopologicalSort_setRank(rank);
      outputList.add(n);

      n.setColor(2);
      
    }
  }
  
  private void doSort(List outputList) throws CycleExistsException {
    // Nodes are started in HashMap order, so independent nodes do not keep their input order.
    Iterator iter = fNodes.values().iterator();
    while (iter.hasNext()) {
      Node n = (Node)iter.next();
      traverseNode(n, outputList);
    }
  }

  public static void sort(List inputList) throws CycleExistsException {
    if (inputList == null) {
      throw new IllegalArgumentException("inputList cannot be null");
    }
    
    TopologicalSorter t = new TopologicalSorter(inputList);
    ArrayList output = new ArrayList();
    // A cycle throws here, before any write-back, so the input is left unchanged.
    t.doSort(output);
    // Each distinct node fills as many consecutive slots as its count, and the counts sum to the
    // input size; e.g. ids A,B,A with B depending on A become A,A,B.
    int count = 0;
    for (int i=0; i<output.size(); i++) {
      Node n = (Node)output.get(i);
      for (int j = 0; j < n.getOccurenceCount(); j++) {
        inputList.set(count++, n.getExternalNode());
      }
    }
  }

  public static void sort(ITopologicalSortNode[] inputList) throws CycleExistsException {
    if (inputList == null) {
      throw new IllegalArgumentException("inputList cannot be null");
    }
    
    TopologicalSorter t = new TopologicalSorter(Arrays.asList(inputList));
    ArrayList output = new ArrayList();
    t.doSort(output);    
    
    int count = 0;
    for (int i=0; i<output.size(); i++) {
      Node n = (Node)output.get(i);
      for (int j = 0; j < n.getOccurenceCount(); j++) {
        inputList[count++] = n.getExternalNode();
      }
    }
  }
}
