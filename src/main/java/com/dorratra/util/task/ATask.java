package com.dorratra.util.task;

import com.dorratra.util.thread.DefaultThreadFactory;
import com.dorratra.util.thread.IThreadFactory;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Base for tasks run once on their own thread, with state guarded by fStateLock and handlers
 * notified after doTask() ends.
 */
public abstract class ATask implements ITask
{
	/**
	 * The name of the thread doing this task
	 */
	private static final String kTaskThreadName =
										"Task Thread";
										
	/**
	 * The exception message for most of our exceptions
	 */
	private static final String kNoCurrentTaskThread =
											"There is not a current task thread";
	
	/**
	 * Our state for starting this task
	 */
	protected static final int kNewState = 0;
	
	/**
	 * Our state for actual running
	 */
	protected static final int kRunningState = 1;
	
	/**
	 * Our state for finished without exception
	 */
	protected static final int kFinishedState = 2;
	
	/**
	 * Our state for notification of exception
	 */
	protected static final int kExceptionState = 3;
	
	/**
	 * The current state of our task
	 */
	private int fState;
	
	/**
	 * The thread doing the actual task work
	 */
	private Thread fTaskThread;
	
	/**
	 * All of our task completion handlers
	 */
	private Vector fTaskCompletionHandlers;
	
	/**
	 * TaskException for this class
	 */ 
	private TaskException fTaskException;
	
	/**
	 * Queue that we're working in
	 */
	private IExecutionQueue fExecutionQueue;
	
	/**
	 * The lock for this task's execution queue.
	 */
	private static final class TaskQueueLock
	{
	}
	/**
	 * A dedicated private lock object, so outside code cannot synchronize on it.
	 */
	private final Object fQueueLock = new TaskQueueLock();
	
	/**
	 * The lock for this task's state
	 */
	private static final class TaskStateLock
	{
	}
	private final Object fStateLock = new TaskStateLock();
	
	/**
	 * Constructor
	 */
	public ATask()
	{
		// initialize() is overridable, so a subclass version runs before that subclass's field
		// initializers.
		initialize();
	}
	
	/**
	 * Returns our queue lock
	 */
	private Object getQueueLock()
	{
		return fQueueLock;
	}
	
	/**
	 * Returns our state lock
	 */
	protected Object getStateLock()
	{
		return fStateLock;
	}
	
	/**
	 * Initializes the values of our ATask
	 */
	protected void initialize()
	{
		fState = kNewState;
		fTaskThread = null;
		fTaskException = null;
	}
	
	/**
	 * Performs the given task.
	 */
	public synchronized void ITask_startTask() throws TaskAlreadyStartedException
	{
		ITask_startTask( kTaskThreadName, false );
	}
	
	/**
	 * Performs the given task.
	 */
	public synchronized void ITask_startTask( boolean isDaemon ) throws TaskAlreadyStartedException
	{
		ITask_startTask( kTaskThreadName, isDaemon );
	}
	
	/**
	 * Performs the given task in a new thread with the given name, using
	 * 		a DefaultThreadFactory. Calls doTask(). Throws
	 * 		TaskAlreadyStartedException if the task was already started.
	 */
	public synchronized void ITask_startTask( String name, boolean isDaemon ) throws TaskAlreadyStartedException
	{
		ITask_startTask(name, new DefaultThreadFactory(isDaemon));
	}
	
	/**
	 * Performs the given task in a new thread created by the given factory.
	 * 		Calls doTask(). Throws TaskAlreadyStartedException if the task
	 * 		was already started.
	 */
	public synchronized void ITask_startTask( String name, IThreadFactory factory ) throws TaskAlreadyStartedException
	{
		// fTaskThread is only cleared by initialize(), so a task must be reset before it can start
		// again.
		if( fTaskThread != null )
			throw new TaskAlreadyStartedException();
		
		// Startup is guarded by the task's monitor, while state changes use the state lock.
		fTaskThread = factory.IThreadFactory_createNewThread( name, new CoreTask() );
		fTaskThread.start();
	}	
	
	/**
	 * Performs the actual task.
	 */
	protected abstract void doTask() throws TaskException;
	
	/**
	 * The actual job which will be fired off into a separate thread.
	 * 		All implementers of ATask will be driven along the same 
	 * 		course, there being a single set of events which can be said
	 *		to start the task, leave it running, and finish it.
	 */
	private class CoreTask implements Runnable
	{		
		/**
		 * Run the correct task in a separate thread
		 */
		public void run()
		{
			try
			{
				// setAsRunning() only moves a new task to running, so a cancel made before start
				// is kept.
				setAsRunning();
				doTask();
				// Keeps a state doTask() already set, such as cancelled, and only marks the task
				// finished otherwise.
				forceFinished();
			}
			catch( TaskException te )
			{
				hasException(te);
			}			
			catch( Throwable t )
			{
				// Any other exception fails the task too, unless it already ended (e.g. cancelled);
				// the cause is kept, so handlers and ITask_getException do not get null.
				synchronized( getStateLock() )
				{
					if( !isFinishedState( getState() ) )
						hasException( new TaskException( t ) );
				}
				throw t;
			}
			finally
			{
				// Runs after success, after a TaskException and after any other exception.
				notifyTaskCompletionHandlers();
			}
		}
	}
	
	/**
	 * Returns true if this task has been started yet.
	 * @return isStarted boolean			true if this task has been started,
	 * 										 false otherwise
	 */
	public boolean ITask_isStarted()
	{
		if( fTaskThread != null )
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true if this task finished successfully, false otherwise.
	 * @return wasSuccessful boolean		true if this task was successful,
	 * 										 false otherwise
	 */
	public boolean ITask_wasSuccessful()
	{
		if( getState() == kFinishedState )
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true if this task has failed.
	 */
	public boolean ITask_wasFailed()
	{
		if( getState() == kExceptionState )
			return true;
		else 
			return false;
	}
	
	/**
	 * Tells us whether our task is done executing
	 * @return isCompleted boolean		true if this task finished, or failed,
	 * 										false otherwise
	 */
	public boolean ITask_isCompleted()
	{
		int state = getState();
		return isFinishedState( state );
	}
	
	/**
	 * Gets any exception thrown from the task
	 */
	public TaskException ITask_getException()
	{
		return fTaskException;
	}
	
	/**
	 * This method actually resets the task. If the task has been started
	 *		and is not yet completed, it throws an exception; hence, the
	 *		caller should use ITask_isCompleted. A task that was never
	 *		started can always be reset.
	 */
	public void ITask_resetTask() throws TaskStillRunningException
	{
		synchronized( getStateLock() )
		{
			//we must throw an exception - user should poll and re-call if
			//	necessary.
			if( ITask_isStarted() && !ITask_isCompleted() )
				throw new TaskStillRunningException();

			initialize();
		}
	}	
	
	/**
	 * Adds a Task Completion Handler which will be notified after this task
	 * 		is run through completion.
	 */
	public synchronized void ITask_addTaskCompletionHandler(ITaskCompletionHandler taskCompletionHandler)
	{
		// Created lazily; handlers are never removed, even on reset.
		if( fTaskCompletionHandlers == null )
			fTaskCompletionHandlers = new Vector(1);
			
		fTaskCompletionHandlers.addElement(taskCompletionHandler);
	}
	
	/**
	 * Notifies our task completion handlers
	 */
	void notifyTaskCompletionHandlers()
	{
		if( fTaskCompletionHandlers != null )
		{
			// Handlers are called on the task thread after its final state is set.
			Enumeration taskCompletionHandlers = fTaskCompletionHandlers.elements();
			while( taskCompletionHandlers.hasMoreElements() )
			{
				ITaskCompletionHandler taskCompletionHandler = 
										(ITaskCompletionHandler)taskCompletionHandlers.nextElement();
				notifyCompletionHandler(taskCompletionHandler);
			}
		}	
	}
	
	/**
	 * Notifies a Task Completion Handler
	 */
	protected void notifyCompletionHandler( ITaskCompletionHandler handler )
	{
		switch( getState() )
		{
			case kFinishedState :
				handler.ITaskCompletionHandler_taskFinished();
				break;
				
			case kExceptionState :
				handler.ITaskCompletionHandler_taskFailed( fTaskException );
				break;
				
			// Any other state, such as running, notifies nobody.
			default :
		}
	}
	
	/**
	 * Returns true if the state passed in to this is valid for this class
	 */
	protected boolean isValidState(int state)
	{
		if( state >= kNewState && state <= kExceptionState )
			return true;
		else
			return false;
	}
		
	/**
	 * Gets our thread's current priority
	 */
	protected synchronized int getPriority()
	{
		if( fTaskThread == null )
			throw new IllegalArgumentException(kNoCurrentTaskThread);
		
		return fTaskThread.getPriority();
	}
	
	/**
	 * Sets our thread's priority
	 */
	protected synchronized void setPriority(int newPriority)
	{
		if( fTaskThread == null )
			throw new IllegalArgumentException(kNoCurrentTaskThread);
			
		fTaskThread.setPriority(newPriority);
	}
	
	/** 
	 * Causes the blocking of the Thread to be forcibly exited. It will
	 * 		likely be a spurious interruption, and consequently should
	 * 		only be used in the case of a forced interruption of the thread.
	 */
	protected synchronized void interruptTask()
	{
		if( fTaskThread == null )
			throw new IllegalArgumentException(kNoCurrentTaskThread);
			
		fTaskThread.interrupt();
	}
	
	/**
	 * Sets us specifying the exception occurred
	 */
	protected void hasException( TaskException te )
	{
		// The exception is stored before the state changes, so a thread woken by the notify sees
		// it.
		fTaskException = te;
		synchronized( getStateLock() )
		{
			setState(kExceptionState);
		}
	}
	
	/**
	 * Sets our task to finished, when it is beyond our reach for correct
	 * completion.
	 */
	protected void forceFinished()
	{
		synchronized( getStateLock() )
		{
			int state = getState();
			if( !isFinishedState( state ) )
				setState(kFinishedState);
		}
	}
	
	/**
	 * Sets our task to currently running
	 */
	protected void setAsRunning()
	{
		synchronized( getStateLock() )
		{
			int state = getState();
			if(state == kNewState)
				setState(kRunningState);
		}
	}
	
	/**
	 * Sets the task state to the given one, if it is valid
	 */
	protected void setState(int newState)
	{
		// Invalid states are ignored silently. The caller must hold the state lock, or notifyAll()
		// throws IllegalMonitorStateException.
		if( isValidState(newState) )
		{
			fState = newState;
			getStateLock().notifyAll();
		}
	}
	
	/**
	 * Returns the state of this task
	 */
	protected int getState()
	{
		// Read without the lock; callers that act on the value hold the state lock themselves.
		return fState;
	}
	
	/**
	 * Returns true if this state is one of the finished states; false
	 * 		otherwise
	 * @param state  The final state that we are testing
	 * @return isFinished true if the state is finished, false otherwise
	 */
	protected boolean isFinishedState( int state )
	{
		if( state == kFinishedState || state == kExceptionState )
			return true;
		else
			return false;
	}
	
	/**
	 * Sets the execution queue of this task.
	 * @param queue							Queue on which to perform this task.
	 * 										If null, a new AsynchExecutionQueue is
	 * 										created when the queue is requested.
	 */
	public void ITask_setExecutionQueue( IExecutionQueue queue )
	{
		synchronized( getQueueLock() )
		{
			fExecutionQueue = queue;
		}
	}
	
	/** 
	 * Returns our task's queue. Without a queue, one will be
	 * 		created for this object.
	 */
	public IExecutionQueue ITask_getExecutionQueue()
	{
		synchronized( getQueueLock() )
		{		
			// Creation is guarded, but the return reads the field after the lock is released.
			if( fExecutionQueue == null )
				fExecutionQueue = new AsynchExecutionQueue();
		}
		
		return fExecutionQueue;
	}
}
