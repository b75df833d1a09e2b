/*
 * Holds the WilyThreadInfo records of one thread dump and offers counts per thread state and
 * lookups by thread id. The counts are worked out once, either in the array constructor or after
 * readExternal has read the records. The sorted id array and the id map are built lazily on first
 * use and are then shared by getThreadIDs and getThreadInfo. writeExternal and readExternal use
 * the same layout: a count, then that many records.
 */
package com.dorratra.introscope.threaddump.common;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class WilyThreadDump extends IWilyThreadDump {
	private static final long serialVersionUID = 1729559450570537551L;

  private WilyThreadInfo[] fThreads = null;

public WilyThreadInfo[] getThreads() {
	// Clones the array only, so callers can't reorder the internal array but still share the
	// record objects.
	return (WilyThreadInfo[]) fThreads.clone();
}

/**
 * Filled only by calculateStateCounts.
 */
private volatile int    fDeadlockedCount  = 0;
private volatile int    fRunningCount     = 0;
private volatile int    fBlockedCount     = 0;
private volatile int    fWaitingCount     = 0;

  public WilyThreadDump() {}

  public WilyThreadDump(WilyThreadInfo[] threads) {
    this();
    fThreads = threads;
    calculateStateCounts();
  }
  
	/**
	 * Deadlock is counted separately, while blocked, running and waiting exclusively, checked in
	 * that order; the counters are only incremented, never reset, so this runs once per object.
	 */
	private void calculateStateCounts()
	{
		for (int i = 0; i < fThreads.length; i++)
		{
			if (fThreads[i].isDeadlocked())
			{
				fDeadlockedCount++;
			}

			if (fThreads[i].isBlocked())
			{
				fBlockedCount++;
			}
			else if (fThreads[i].isRunning())
			{
				fRunningCount++;
			}
			else if(fThreads[i].isWaiting())
			{
				fWaitingCount++;
			}
		}
	}

	  public int getTotalThreadCount()
	  {
	    return fThreads.length;
	  }

	  public int getDeadlockedThreadCount()
	  {
	    return fDeadlockedCount;
	  }

	  public int getRunningThreadCount()
	  {
	    return fRunningCount;
	  }

	  public int getBlockedThreadCount()
	  {
	    return fBlockedCount;
	  }

	  public int getWaitingThreadCount()
	  {
	    return fWaitingCount;
	  }

	  public WilyThreadInfo getDependencyThread(WilyThreadInfo thread) {
	    // A negative lock owner id means the thread waits on no owner.
	    if (thread.getLockOwnerID() < 0)
	    {
	      return null;
	    }

	    // Linear scan; returns null when the owner is not part of this dump.
	    for (int i = 0; i < fThreads.length; i++)
	    {
	      if (fThreads[i].getThreadID() == thread.getLockOwnerID())
	      {
	        return fThreads[i];
	      }
	    }

	    return null;
	  }

	  /**
	   * Returns the cached sorted array itself, not a copy.
	   */
	  public long[] getThreadIDs()
	  {
	    buildThreadIDMapAndCache();
	    return fThreadIDs;
	  }

	  private volatile long[] fThreadIDs = null;

	  private volatile Map<Long, WilyThreadInfo> fThreadIDMap;

	  /**
	   * Double-checked locking; both are built locally and fThreadIDMap is published before
	   * fThreadIDs, so a second thread that sees fThreadIDs set also sees the filled map.
	   */
	  private void buildThreadIDMapAndCache() {
	    if (fThreadIDs == null) {
	     	 synchronized(this) {
	     		 if (fThreadIDs == null) {
		          long[] ids = new long[fThreads.length];
		          Map<Long, WilyThreadInfo> map = new HashMap<Long, WilyThreadInfo>();
		
		          for (int i = 0; i < fThreads.length; i++) {
		            ids[i] = fThreads[i].getThreadID();
		            // With duplicate ids the later record wins in the map while the array keeps
		            // both ids.
		            map.put(ids[i], fThreads[i]);
		          }
		
		          Arrays.sort(ids);
		          fThreadIDMap = map;
		          fThreadIDs = ids;
	     		 }
	     	 }        
	    }
	  }

	  public WilyThreadInfo getThreadInfo(long threadID)
	  {
	    buildThreadIDMapAndCache();
	    // Returns null for an id not in the dump.
	    return (WilyThreadInfo) fThreadIDMap.get(threadID);
	  }

	  public String toString()
	  {
	    StringBuilder sb = new StringBuilder();

	    for (int i = 0; i < fThreads.length; i++)
	    {
	      sb = sb.append(fThreads[i].toString());
	    }
	    return sb.toString();
	  }

  public boolean getErrorFlag() {
    return false;
  }
  
  public boolean isSerializedVersion() {    
    return false;
  }  
  
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    // Reads the count and then the records in the order writeExternal wrote them.
    int array_size = in.readInt();
    fThreads = new WilyThreadInfo[array_size];
    for (int i=0;i<array_size;i++) {
      fThreads[i] = (WilyThreadInfo)in.readObject();
    }
    
    calculateStateCounts();
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    int array_size = fThreads.length;
    out.writeInt(array_size);
    for (int i=0;i<array_size;i++) {
      out.writeObject(fThreads[i]);
    }
      
  }

}
