package com.dorratra.util;

/**
 * An object that is started and stopped; see ALifeCycle.
 */
public interface ILifeCycle {

    void start() throws Exception;

    void stop() throws Exception;

    boolean isRunning();

    boolean isStarted();

    boolean isStopped();

    boolean isFailed();

    int getState();
}
