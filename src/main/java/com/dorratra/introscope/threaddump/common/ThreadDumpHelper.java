package com.dorratra.introscope.threaddump.common;

import com.dorratra.util.feedback.IModuleFeedbackChannel;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ThreadDumpHelper {
  private volatile long Maxsize = 0;
  private IModuleFeedbackChannel fFeedback;

  // This value says whether it is possible to call findMonitorDeadlockedThreads.
  // If we get a SecurityException, this is set to false.  If it is false, we don't
  // report metrics for the number deadlocks.
  private static boolean isDeadlockReadable = true;
  
  /**
   * Static, so the flag is shared by every helper in the JVM.
   */
  public static void setDeadlockReadable(boolean isDeadlockReadable) {
    ThreadDumpHelper.isDeadlockReadable = isDeadlockReadable;
  }

  public ThreadDumpHelper(IModuleFeedbackChannel feedback) {
    fFeedback = feedback;
  }

  public ThreadDumpHelper(long noOfStackElement) {
    Maxsize = noOfStackElement;
  }

  private String getThreadState(Thread.State threadState) {
    String state = "UNKNOWN";

    // Map threadState to string
    switch (threadState) {
    case NEW:
      state = "NEW";
      break;
    case RUNNABLE:
      state = "RUNNABLE";
      break;
    case BLOCKED:
      state = "BLOCKED";
      break;
    case WAITING:
      state = "WAITING";
      break;
    case TIMED_WAITING:
      state = "TIMED_WAITING";
      break;
    case TERMINATED:
      state = "TERMINATED";
      break;
    }

    return state;
  }

  /**
   * Get the details for each actual thread represented by the passed in thread ids.
   * 
   * @param map
   *          map of threads to add thread info.
   * @param ids
   *          thread ids to get wilythread info for.
   * @param isDeadlocked
   *          whether the passed in ids have been deadlocked.
   * @param TMXBean
   *          bean used to read the thread info.
   * 
   * @return the total stack length of the threads read.
   */
  private long getThreadInfo(Map<Long, WilyThreadInfo> map, long[] ids,
      boolean isDeadlocked, ThreadMXBean TMXBean) {
    Thread.currentThread().getId();
    long totalStacksize = 0;

    // check for empty arrays
    if (ids.length == 0) {
      return 0;
    }

    WilyThreadInfo[] result = new WilyThreadInfo[ids.length];

    // Integer.MAX_VALUE asks for the full stack of each thread, so the total checked against
    // Maxsize covers every frame.
    ThreadInfo[] realInfo = TMXBean.getThreadInfo(ids, Integer.MAX_VALUE);
    for (int i = 0; i < realInfo.length; i++) {
    
      // this should never be null, but just in case
      if (realInfo[i] != null) {
        // convert from enum to string
        String state = getThreadState(realInfo[i].getThreadState());

        result[i] = new WilyThreadInfo(realInfo[i].getThreadId(), realInfo[i]
            .getThreadName(), realInfo[i].getBlockedTime(), realInfo[i]
            .getBlockedCount(), realInfo[i].getWaitedTime(), realInfo[i]
            .getWaitedCount(), realInfo[i].getLockName(), realInfo[i]
            .getLockOwnerName(), realInfo[i].getLockOwnerId(), realInfo[i]
            .isInNative(), realInfo[i].isSuspended(), state, realInfo[i]
            .getStackTrace(), isDeadlocked);
        // Each thread's stack is counted only when it is first added to the map, so a
        // deadlocked thread read twice adds its length once.
        // The first entry wins; deadlocked threads are read first, so their entry keeps
        // isDeadlocked set to true.
        if(!map.containsKey(ids[i])) {
        totalStacksize += result[i].getStackLen();
        map.put(ids[i], result[i]);
        }
      }
    }

    return totalStacksize;
  }

  /**
   * Build a thread dump of the threads of this JVM.
   * 
   * @param runnableOnly
   *          whether to only include runnable and blocked threads.
   * @param agentName
   *          name of the agent.
   * @param creationNote
   *          note about creation of thread dump.
   * @return a non-null wrapper wilythreaddump.
   * @throws TDAgentException
   *           if size of thread dump exceeds the max.
   */
  public WrapperWilyThreaddump getThreadDump(String creationNote,
      boolean runnableOnly, String agentName) throws TDAgentException {
    WrapperWilyThreaddump cached = null;
    long totalStackSize = 0;    
    ThreadMXBean bean = ManagementFactory.getThreadMXBean();
    
    // Enable thread contention monitoring if it's supported but not currently enabled.  That way we can pick up BLOCKED state
    // and lockWaits of threads.
    if (bean.isThreadContentionMonitoringSupported() && ! bean.isThreadContentionMonitoringEnabled()) {
    	// Turns the setting on for the whole JVM, and it is not switched back afterwards.
    	bean.setThreadContentionMonitoringEnabled(true);
    }

    // puts all the threads here so we filter out duplicates
    Map<Long, WilyThreadInfo> threadMap = new HashMap<Long, WilyThreadInfo>();
    if (!runnableOnly) {
      long[] deadlockedThreads = null;
      // Skipped once getDeadlockedThreadCount has seen a SecurityException; a SecurityException
      // thrown here is not caught.
      if(isDeadlockReadable)
      {
          deadlockedThreads = bean.findMonitorDeadlockedThreads();
          if (deadlockedThreads == null) {
            // findMonitorDeadlockedThreads returns null when no thread is deadlocked; an empty
            // array makes getThreadInfo return 0.
            deadlockedThreads = new long[0];
          }

          totalStackSize += getThreadInfo(threadMap, deadlockedThreads,
              true, bean);
      	}
    }

    long[] liveThreads = bean.getAllThreadIds();
    if (runnableOnly) {
      liveThreads = filterForRunnables(liveThreads);
    }
    totalStackSize += getThreadInfo(threadMap, liveThreads, false, bean);
    // A total equal to Maxsize is still sent; with the feedback-channel constructor Maxsize stays
    // 0, so any dump with stack frames is refused.
    if (shouldsend(totalStackSize)) {
      WilyThreadInfo[] threads = threadMap.values().toArray(
          new WilyThreadInfo[threadMap.size()]);

      cached = new WrapperWilyThreaddump(false, agentName, creationNote,
          new WilyThreadDump(threads));
      return cached;
    } else {
      throw new TDAgentException(ThreadDumpError.Status.SizeoFTDExceedMax,
          new Object[] { totalStackSize, Maxsize });
    }
  }

  /**
   * True only when the summed stack length does not exceed Maxsize.
   */
  private boolean shouldsend(long stacksize) {

    if (stacksize > Maxsize)
    {
      return false;
    }
    return true;
  }
  /**
   * Select runnable threads from array.
   * 
   * @param liveThreads
   *          all threads
   * @return
   *  runnable/blocked threads
   */
  private long[] filterForRunnables(long[] liveThreads) {
    ArrayList<Long> result = new ArrayList<Long>(liveThreads.length);

    // get thread info
    ThreadInfo[] realInfo = ManagementFactory.getThreadMXBean().getThreadInfo(
        liveThreads);

    // add all running/blocked threads to the result
    for (int i = 0; i < realInfo.length; i++) {
      // A thread that ended after the ids were read has null info and is left out.
      if (realInfo[i] != null) {
        if (realInfo[i].getThreadState() == Thread.State.RUNNABLE
            || realInfo[i].getThreadState() == Thread.State.BLOCKED) {
          result.add(liveThreads[i]);
        }
      }
    }

    // Convert the result from List<Long> to long[]
    long[] longResult = new long[result.size()];
    for (int i = 0; i < longResult.length; i++) {
      longResult[i] = result.get(i);
    }

    return longResult;
  }

  public int getDeadlockedThreadCount() {
    ThreadMXBean bean = ManagementFactory.getThreadMXBean();
    long[] deadlockedThreads = null;
    if(isDeadlockReadable){
    try {
      deadlockedThreads = bean.findMonitorDeadlockedThreads();
    }
    catch(SecurityException e)
    {
      // Warns once, since the flag set below stops any later attempt.
      fFeedback.warn("Deadlocks Metric will not be reported as ManagementPermission is not set to Monitor");
      isDeadlockReadable = false;
      
    }
    }
    // Covers both the no-deadlock case and the case where the query was skipped or refused; both
    // report zero.
    if (deadlockedThreads == null) {
      return 0;
    }
    return deadlockedThreads.length;
  }
}
