package com.dorratra.util.topologicalsort;

/**
 * Thrown by TopologicalSorter when the dependencies of the nodes form a cycle.
 */
public class CycleExistsException extends Exception {
  private static final long serialVersionUID = 1L;

  public CycleExistsException(String message) {
    super(message);
  }
}
