/*
 * Packages one rewind notification as a Runnable, so an executor can later deliver the stored
 * event to the stored listener.
 */
package com.dorratra.util.event;

class RewindRunnable implements Runnable {

    private final IRewindableListener fTrackableListener;
    private final AListenerEvent fRewindEvent;
    
    /**
     * Constructor for RewindRunnable.
     */
    public RewindRunnable(IRewindableListener trackableListener, AListenerEvent rewindEvent) {
        super();
        fTrackableListener = trackableListener;
        fRewindEvent = rewindEvent;
    }       
    /**
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // A null listener fails here when the task runs, not in the constructor.
        fTrackableListener.rewound(fRewindEvent);
    }
}
