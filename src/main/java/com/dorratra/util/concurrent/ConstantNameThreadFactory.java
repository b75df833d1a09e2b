package com.dorratra.util.concurrent;

import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;
import com.dorratra.util.thread.IThreadFactory;

/**
 * ThreadFactory that creates threads with the same name as this factory.
 */
public class ConstantNameThreadFactory implements ThreadFactory
{
  private String fName;
  private IThreadFactory fThreadFactory;

  public ConstantNameThreadFactory(String name)
  {
    fName = name;
  }

  /**
   * If threadFactory is not null, then newThread is created using that factory
   * else it uses the default thread factory.
   */
  public ConstantNameThreadFactory(String name, IThreadFactory threadFactory)
  {
    this(name);
    fThreadFactory = threadFactory;
  }

  /**
   * Every thread gets the same name, fFName, so names alone cannot tell threads from this factory
   * apart.
   */
  public Thread newThread(Runnable command)
  {
    // A null factory, from the one-argument constructor, falls back to a plain Thread.
    if (fThreadFactory != null)
    {
      return fThreadFactory.IThreadFactory_createNewThread(fName, command);
    }
    return new Thread(command, fName);
  }
}
