package com.dorratra.util.time;

import com.dorratra.util.clock.MasterClock;

/**
 * Wrapper around {@link com.dorratra.util.clock.MasterClock}
 * to refit it in the {@link IClock} interface.
 */
public class SystemClock implements IClock {
  
  /**
   * Delegates every call so time can be swapped through IClock.
   */
  public long currentTimeMillis() {
    return MasterClock.currentTimeMillis();
  }
  
}
