/*
 * Holds a component's lifecycle state as an int guarded by a private lock, and runs the subclass
 * hooks doStart and doStop while holding that lock. start() moves the state from starting to
 * started, and stop() moves it from stopping to stopped while also closing each closeable
 * registered through addCloseable. If a hook throws, the finally block leaves the state as failed
 * and the exception propagates. The queries read the state under the same lock, so a caller
 * holding getLifeCycleLock() cannot see start() or stop() half done.
 */
package com.dorratra.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ALifeCycle implements ILifeCycle {
    // 0 = started, 1 = starting, 2 = stopping, 3 = stopped, 4 = failed
    private int fState = 3;
    private final Object fLifeCycleLock = new Object();
    private final List fCloseables = new ArrayList();


    public final int getState() {
	synchronized (fLifeCycleLock) {
	    return fState;
	}
    }
    
    private void closeCloseables() {
	synchronized (fLifeCycleLock) {
	    Iterator iter = fCloseables.iterator();
	    while (iter.hasNext()) {
		ICloseable closeable = (ICloseable)iter.next();
		closeable.close();
	    }
	    
	    // Cleared after closing, so a closeable is closed at most once by this list.
	    fCloseables.clear();
	}
    }
    
    protected synchronized void addCloseable(ICloseable closeable) {
	synchronized (fLifeCycleLock) {
	    // A closeable added once stopping has begun, after stop, or after failure is closed at
	    // once rather than stored.
	    if(isStopped() || isStopping() || isFailed())
		closeable.close();
	    else
		fCloseables.add(closeable);
	}
    }

    protected synchronized void removeCloseable(ICloseable closeable) {
	synchronized (fLifeCycleLock) {
	    fCloseables.remove(closeable);
	}
    }

    
    public final Object getLifeCycleLock() {
	return fLifeCycleLock;
    }

    public final void start() throws Exception {
	synchronized (fLifeCycleLock) {
	    fState = 1;
	    try {
	        doStart();
	        // Reached only when doStart returns normally; if it throws, the state is still 1, so
	        // the finally block sets failed (4).
	        fState = 0;
	    } finally {
		if(fState == 1)
		    fState = 4;
	    }
	}		
    }

    public final void stop() throws Exception {
	synchronized (fLifeCycleLock) {
	    // Already stopped: returns without calling doStop or closing anything.
	    if(fState == 3)
		return;
	    fState = 2;
	    try {
	        doStop();
	        // Closeables are closed only after doStop succeeds; if doStop throws, they stay
	        // registered and the state becomes failed.
	        closeCloseables();
	        fState = 3;
	    } finally {
		if(fState == 2)
		    fState = 4;
	    }
	}			
    }
    
    protected abstract void doStart() throws Exception;

    protected abstract void doStop() throws Exception;
    
    public final void setState(int state) {
	synchronized (fLifeCycleLock) {
	    fState = state;
	}
    }
    
    public final boolean isRunning() {
	synchronized (fLifeCycleLock) {
	    // Counts starting (1) as well as started (0) as running.
	    return fState == 0 || fState == 1;
	}
    }

    public final boolean isStarted() {
	synchronized (fLifeCycleLock) {
	    return fState == 0;
	}
    }

    public final boolean isStarting() {
	synchronized (fLifeCycleLock) {
	    return fState == 1;
	}
    }

    public final boolean isStopping() {
	synchronized (fLifeCycleLock) {
	    return fState == 2;
	}
    }

    public final boolean isStopped() {
	synchronized (fLifeCycleLock) {
	    return fState == 3;
	}
    }

    public final boolean isFailed() {
	synchronized (fLifeCycleLock) {
	    return fState == 4;
	}
    }    
}
