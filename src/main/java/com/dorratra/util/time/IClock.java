package com.dorratra.util.time;

/**
 * A source of the current time.
 */
public interface IClock {
  public long currentTimeMillis();
}
