package com.dorratra.util.feedback;

import java.io.Serializable;

/**
 * The severity of a logged message. A lower level number is more severe: ERROR is 1, TRACE is 6.
 */
public final class SeverityLevel implements Comparable<SeverityLevel>, Serializable {

  public static final SeverityLevel ERROR   = new SeverityLevel("ERROR", 1);
  public static final SeverityLevel WARN    = new SeverityLevel("WARN", 2);
  public static final SeverityLevel INFO    = new SeverityLevel("INFO", 3);
  public static final SeverityLevel VERBOSE = new SeverityLevel("VERBOSE", 4);
  public static final SeverityLevel DEBUG   = new SeverityLevel("DEBUG", 5);
  public static final SeverityLevel TRACE   = new SeverityLevel("TRACE", 6);

  private static final SeverityLevel[] sLevels = { ERROR, WARN, INFO, VERBOSE, DEBUG, TRACE };

  private final String fName;
  private final int    fLevelNumber;

  private SeverityLevel(String name, int levelNumber) {
    fName = name;
    fLevelNumber = levelNumber;
  }

  public int getLevelNumber() {
    return fLevelNumber;
  }

  /**
   * @return the level with the given name (case ignored), or null if there is none.
   */
  public static SeverityLevel getLevelByName(String name) {
    for (int i = 0; i < sLevels.length; i++) {
      if (sLevels[i].fName.equalsIgnoreCase(name)) {
        return sLevels[i];
      }
    }
    return null;
  }

  public int compareTo(SeverityLevel other) {
    return fLevelNumber - other.fLevelNumber;
  }

  private Object readResolve() {
    return sLevels[fLevelNumber - 1];
  }

  public String toString() {
    return fName;
  }
}
