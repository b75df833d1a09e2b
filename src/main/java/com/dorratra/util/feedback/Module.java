package com.dorratra.util.feedback;

import java.io.Serializable;

/**
 * Names a part of an application that logs; a channel may keep a level per module.
 */
public class Module implements Serializable {

  private final String fName;

  public Module(String name) {
    fName = name;
  }

  public String getName() {
    return fName;
  }

  public boolean equals(Object other) {
    return other instanceof Module && fName.equals(((Module) other).fName);
  }

  public int hashCode() {
    return fName.hashCode();
  }

  public String toString() {
    return fName;
  }
}
