package com.dorratra.util.task;

import com.dorratra.util.adt.BlockingQueue;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.util.thread.IThreadFactory;

/**
 * Runs queued items one at a time on a single background task thread, in the order the internal
 * blocking queue hands them out. Every item that leaves the queue, whether executed, aborted or
 * cancelled, has notifyAll called on it so a caller blocked in addExecutableItemAndWait wakes up.
 */
public class AsynchExecutionQueue extends AAsynchTask implements
        IExecutionQueue {

    private static final String kDefaultName = "Asynchronous Execution Queue"; //$NON-NLS-1$

    /**
     * The feedback channel for this execution queue. This may be <code>null</code>.
     */
    private final IModuleFeedbackChannel fFeedback;

    /**
     * The string localizer for this execution queue. This may be <code>null</code>.
     */
    private final IStringLocalizer fLocalizer;

    /**
     * The thread factory for this execution queue, if one was specified. If not, a standard thread will
     * be used.
     */
    private final IThreadFactory fThreadFactory;

    /**
     * The internal queue used to store the execution items processed asynchronously by this execution
     * queue.
     */
    private final BlockingQueue fInternalQueue;

    /**
     * The name of this execution queue, for diagnostic purposes. A default name will be used for queues
     * without a name.
     */
    private final String fName;

    /**
     * Creates a default asynchronous execution queue. This is equivalent to creating an execution queue
     * with a default name and all other resources set to "null".
     */
    public AsynchExecutionQueue() {
        // Defaults to starting the worker immediately, with no feedback, localizer or thread
        // factory, so failures in items are swallowed silently.
        this(kDefaultName, null, null, null, true);
    }

    /**
     * Creates an asynchronous execution queue with the given name.
     * 
     * @param name
     *            The name of this execution queue, for diagnostic purposes.
     */
    public AsynchExecutionQueue(final String name) {
        this(name, null, null, null, true);
    }

    /**
     * Creates an asynchronous execution queue with the given name and feedback channel, using a standard
     * thread as the source of threads for this queue.
     * 
     * @param name
     *            The name of this execution queue, for diagnostic purposes.
     * @param feedback
     *            The feedback channel for this execution queue. This may be <code>null</code>.
     * @param localizer
     *            The string localizer for this execution queue. This may be <code>null</code>.
     */
    public AsynchExecutionQueue(final String name,
            final IModuleFeedbackChannel feedback,
            final IStringLocalizer localizer) {
        this(name, feedback, localizer, null, true);
    }


    /**
     * Creates an asynchronous execution queue with the given name and feedback channel, using a standard
     * thread as the source of threads for this queue.
     * 
     * @param name
     *            The name of this execution queue, for diagnostic purposes.
     * @param feedback
     *            The feedback channel for this execution queue. This may be <code>null</code>.
     * @param localizer
     *            The string localizer for this execution queue. This may be <code>null</code>.
     * @param shouldStart
     *            Whether the asynchronous task represented by the execution queue should be started
     *            immediately upon instantiation.
     */
    public AsynchExecutionQueue(final String name,
            final IModuleFeedbackChannel feedback,
            final IStringLocalizer localizer,
            final boolean shouldStart) {
        this(name, feedback, localizer, null, shouldStart);
    }

    /**
     * Creates an asynchronous execution queue with the given name, feedback channel, and thread factory.
     * 
     * @param name
     *            The name of this execution queue, for diagnostic purposes.
     * @param feedback
     *            The feedback channel for this execution queue. This may be <code>null</code>.
     * @param localizer
     *            The string localizer for this execution queue. This may be <code>null</code>.
     * @param factory
     *            The thread factory which will generate threads for this task, if this task is used.
     *            This may be <code>null</code>, in which case a standard thread will be used.
     */
    public AsynchExecutionQueue(final String name,
            final IModuleFeedbackChannel feedback,
            final IStringLocalizer localizer,
            final IThreadFactory factory) {
        this(name, feedback, localizer, factory, true);
    }

    /**
     * Creates an asynchronous execution queue with the given name, feedback channel, and thread factory.
     * 
     * @param name
     *            The name of this execution queue, for diagnostic purposes.
     * @param feedback
     *            The feedback channel for this execution queue. This may be <code>null</code>.
     * @param localizer
     *            The string localizer for this execution queue. This may be <code>null</code>.
     * @param factory
     *            The thread factory which will generate threads for this task, if this task is used.
     *            This may be <code>null</code>, in which case a standard thread will be used.
     * @param shouldStart
     *            Whether the asynchronous task represented by the execution queue should be started
     *            immediately upon instantiation.
     */
    public AsynchExecutionQueue(final String name,
            final IModuleFeedbackChannel feedback,
            final IStringLocalizer localizer,
            final IThreadFactory factory,
            final boolean shouldStart) {
        fName = name;
        fFeedback = feedback;
        fLocalizer = localizer;
        fThreadFactory = factory;

        // The internal queue is built before start() so the worker thread never sees a null queue.
        // It reuses the diagnostic name and the feedback channel, which may be null.
        fInternalQueue = new BlockingQueue(fName, fFeedback);

        // A queue that is already running is treated as started, so the constructor never throws
        // for that case.
        try {
            if(shouldStart) {
                start();
            }
        } catch(final TaskAlreadyStartedException e) {}
    }

    /**
     * With a factory, the thread is named with an " Execution" suffix. Without one, the plain name
     * and the boolean overload of the base class are used.
     */
    public void start() throws TaskAlreadyStartedException {
        if(fThreadFactory != null) {
            super.ITask_startTask(fName + " Execution", fThreadFactory); //$NON-NLS-1$
        } else {
            super.ITask_startTask(fName, true);
        }
    }


    //
    // Shortcut methods
    //


    /**
     * Performs a simple null-test of the feedback channels. If either are <code>null</code>, this
     * method returns <code>false</code>.
     * 
     * @return Whether or not there are available feedback channels for this execution queue.
     */
    private boolean hasFeedbackAndLocalizer() {
        if(fFeedback == null || fLocalizer == null) {
            return false;
        }

        return true;
    }

    /**
     * Gets the feedback channels necessary for the operation of this execution queue without having to
     * call the implementations every single time.
     * 
     * @return The feedback channel for this execution queue, or <code>null</code>.
     */
    private IModuleFeedbackChannel getModuleFeedback() {
        return fFeedback;
    }

    /**
     * Gets the string localizer channels necessary for the operation of this execution queue without
     * having to call the implementations every single time.
     * 
     * @return The string localizer for this execution queue, or <code>null</code>
     */
    private IStringLocalizer getStringLocalizer() {
        return fLocalizer;
    }


    //
    // Additional public APIs
    //


    public void setMaxQueueSize(final int limit) {
        fInternalQueue.setLimit(limit);
    }

    public void setQueueDebuggingFeature(final String whichFeature,
            final String logMessage,
            final Object parameter) {
        fInternalQueue.setDebuggingFeature(whichFeature, logMessage, parameter);
    }


    //
    // Abstract class
    //


    @Override
    protected void doTask() throws TaskException {
        IExecutableItem item = null;
        while(true) {
            // Pausing blocks here, between items, so an item that is already running is never
            // suspended partway through.
            IInterruptSource_pauseIfNecessary();

            // On stop, every item still waiting is aborted and its waiters are released before the
            // cancel is acknowledged. Otherwise callers of addExecutableItemAndWait would block
            // forever.
            if(IInterruptSource_shouldStop()) {
                clearQueue();
                IInterruptSource_hasCancelled();
                return;
            }

            try {
                // Now process the entries.
                item = (IExecutableItem)fInternalQueue.interruptableDequeue();
                try {
                    // Items whose condition has lapsed are aborted rather than executed, but
                    // waiters are still notified in the finally block.
                    if(item.IExecutableItem_shouldStillExecute()) {
                        item.IExecutableItem_execute();
                    } else {
                        item.IExecutableItem_executionAborted();
                    }
                } catch(final Throwable t) {
                    if(hasFeedbackAndLocalizer()) {
                        getModuleFeedback().warn(
                                getStringLocalizer()
                                        .IStringLocalizer_getLocalizedString(
                                                "Asynch_Execution_Queue_Item_Execution_Failed")); //$NON-NLS-1$
                        getModuleFeedback().error(t);
                    }
                } finally {
                    // The notify happens under the item's monitor. This pairs with the wait in
                    // addExecutableItemAndWait, which holds the same monitor from before the
                    // enqueue. The waiter therefore cannot miss the wakeup, even if the item runs
                    // before wait() is reached.
                    notifyItemDone(item);
                    item = null;
                }
            } catch(final InterruptedException e) {
                // Want to continue execution even if this occurs.
            }
        }
    }

    /**
     * Returns false if the task has completed (a cancelled task counts as completed), or if the
     * internal queue refuses the item, which may happen when a size limit is set. In each of those
     * cases the item is aborted at once instead of queued. The check and the enqueue are made under
     * the state lock, which a cancel also takes, so the worker cannot drain the queue between them.
     */
    private boolean enqueue(final IExecutableItem item) {
        synchronized(getStateLock()) {
            if(!ITask_isCompleted() && fInternalQueue.enqueue(item)) {
                return true;
            }
        }
        cancelItem(item);
        return false;
    }

    private void clearQueue() {
        IExecutableItem item;
        // This drains only what is present now and uses the non-interruptable dequeue. Interrupts
        // are ignored and the loop retries until the queue reports empty.
        while(!fInternalQueue.isEmpty()) {
            try {
                item = (IExecutableItem)fInternalQueue.dequeue();
                cancelItem(item);
            } catch(final InterruptedException e) {}
        }
    }

    /**
     * Abort failures are logged at verbose level only, because cancellation is best effort.
     * Waiters are notified regardless of the outcome.
     */
    private void cancelItem(final IExecutableItem item) {
        try {
            item.IExecutableItem_executionAborted();
        } catch(final Throwable t) {
            if(hasFeedbackAndLocalizer()) {
                if(getModuleFeedback().isVerboseEnabled()) {
                    getModuleFeedback().warn(getStringLocalizer()
                            .IStringLocalizer_getLocalizedString(
                                    "Asynch_Execution_Queue_Cancel_Failed")); //$NON-NLS-1$
                }
                getModuleFeedback().verbose(t);
            }
        } finally {
            notifyItemDone(item);
        }
    }

    /**
     * Marks an item done for a caller waiting in addExecutableItemAndWait and wakes it, under the
     * item's monitor.
     */
    private static void notifyItemDone(final IExecutableItem item) {
        synchronized(item) {
            if(item instanceof WrapperItem) {
                ((WrapperItem)item).fDone = true;
            }
            item.notifyAll();
        }
    }

    //
    // IExecutionQueue implementation
    //


    public void IExecutionQueue_addExecutableItem(final IExecutableItem item) {
        // The item is wrapped so that waits and notifies use a private monitor and never the
        // caller's own object.
        enqueue(new WrapperItem(item));
    }

    public void IExecutionQueue_addExecutableItemAndWait(
            final IExecutableItem item) {
        final WrapperItem wrapper = new WrapperItem(item);

        // The lock is taken before the enqueue so that the worker's notifyAll cannot happen before
        // this thread is waiting. If the enqueue is refused, the method returns without waiting.
        synchronized(wrapper) {
            if(enqueue(wrapper)) {
                boolean interrupted = false;
                while(!wrapper.fDone) {
                    try {
                        // Wait for the task.
                        wrapper.wait();
                    } catch(final InterruptedException e) {
                        interrupted = true;
                    }
                }
                if(interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public void IExecutionQueue_syncWithQueue() {
        // An item that does nothing, queued behind everything else. Returning from this means
        // every item added earlier has been executed or aborted.
        IExecutionQueue_addExecutableItemAndWait(new MarkerItem());
    }

    public void IExecutionQueue_stop() {
        this.IInterruptableTask_cancelAsynch();
    }


    //
    // IInterruptableTask methods
    //

    @Override
    public void IInterruptableTask_cancelAsynch() {
        super.IInterruptableTask_cancelAsynch();
        interruptTask();
    }

    @Override
    public void IInterruptableTask_cancelSynch() {
        // The asynchronous cancel is requested first and the thread is interrupted so a blocked
        // dequeue wakes up. Only then does the synchronous wait start; otherwise the worker could
        // stay blocked in dequeue and the wait would never finish.
        super.IInterruptableTask_cancelAsynch();
        interruptTask();
        super.IInterruptableTask_cancelSynch();
    }

    @Override
    public void IInterruptableTask_pauseAsynch() {
        super.IInterruptableTask_pauseAsynch();
        interruptTask();
    }

    @Override
    public void IInterruptableTask_pauseSynch() {
        // Same order as cancelSynch: request the pause, interrupt the dequeue, then wait for the
        // pause to take effect.
        super.IInterruptableTask_pauseAsynch();
        interruptTask();
        super.IInterruptableTask_pauseSynch();
    }

    /**
     * A private object per call, used as the monitor for waiting and notification. All item
     * behaviour is delegated to the wrapped item.
     */
    private final static class WrapperItem implements IExecutableItem {

        private IExecutableItem fItem;

        /** Set under this wrapper's monitor once the item has been executed or aborted. */
        private boolean fDone;


        public WrapperItem(final IExecutableItem item) {
            fItem = item;
        }

        public boolean IExecutableItem_shouldStillExecute() {
            return fItem.IExecutableItem_shouldStillExecute();
        }

        public void IExecutableItem_executionAborted() {
            fItem.IExecutableItem_executionAborted();
        }

        public void IExecutableItem_execute() {
            fItem.IExecutableItem_execute();
        }

    }

    private final static class MarkerItem extends ASimpleExecutableItem {

        public MarkerItem() {
            // Nothing to do
        }

        public void IExecutableItem_execute() {
            return;
        }

    }

}
