package com.dorratra.util.concurrent;

import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;
import com.dorratra.util.thread.IThreadFactory;

/**
 * ThreadFactory that increments the name as new threads are created.
 * Threads have the name name + " " + count (e.g., "Test1 3", "Test1 4").
 *
 */
public class IncrementingNameThreadFactoryOLD implements ThreadFactory
{
  private int fCount = 0;
  private String fName;
  private IThreadFactory fThreadFactory;

  public IncrementingNameThreadFactoryOLD(String name)
  {
    fName = name;
  }

  /**
   * If threadFactory is not null, then newThread is created using that factory
   * else it uses the default thread factory.
   */
  public IncrementingNameThreadFactoryOLD(String name, IThreadFactory threadFactory)
  {
    this(name);
    fThreadFactory = threadFactory;
  }

  /**
   * Synchronized so concurrent callers never get the same counter value.
   */
  public synchronized Thread newThread(Runnable command)
  {
    // Numbering starts at 1 and is never reset. Wrap-around needs more than two billion threads.
    fCount++;
    String threadName = fName + " " + fCount;
    if (fThreadFactory != null)
    {
      return fThreadFactory.IThreadFactory_createNewThread(threadName, command);
    }
    return new Thread(command, threadName);
  }
}
