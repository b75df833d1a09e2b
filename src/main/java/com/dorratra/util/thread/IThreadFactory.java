/*
 * Declares creation of named threads for a Runnable, optionally with a priority.
 */
package com.dorratra.util.thread;

/**
 * Creates (unstarted) threads.
 */
public interface IThreadFactory {
    public Thread IThreadFactory_createNewThread(String name, Runnable runnable);

    public Thread IThreadFactory_createNewThread(int priority, String name, Runnable runnable);
}
