/*
 * Forwards property changes to listeners by queuing each delivery as a task on the supplied
 * Executor, so listeners are called from the executor's tasks. Adding and removing listeners are
 * queued as tasks on the same executor, alongside the broadcasts. A newly added listener can first
 * be sent every current property from the handler. The public methods are synchronized, so tasks
 * are submitted in call order.
 */
package com.dorratra.util.properties;

import EDU.oswego.cs.dl.util.concurrent.Executor;
import com.dorratra.util.event.AListenerClosureRunnable;
import com.dorratra.util.event.AddToCollectionRunnable;
import com.dorratra.util.event.IListenerClosure;
import com.dorratra.util.event.RemoveFromCollectionRunnable;
import com.dorratra.util.exception.UnexpectedExceptionError;
import com.dorratra.util.feedback.IModuleFeedbackChannel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.List;
import java.util.Vector;

public class PropertyChangeNotifier
{
	public PropertyChangeNotifier(final IModuleFeedbackChannel feedback, final Executor executor, final IPropertiesHandler handler)
	{
		fExecutor = executor;
		fListeners = new Vector();
		fHandler = handler;
	}
	
	/**
	 * Key and values are cast to String, so any other type throws ClassCastException before
	 * anything is queued.
	 */
	public synchronized void noticePropertyChange(final Object key, final Object oldValue, final Object newValue)
	{
		broadcastNotifyNewPropertyValue((String)key, (String)oldValue, (String)newValue, false);
	}
	
	public synchronized void noticeIndexedPropertyChange(final Object key, final Object oldValue, final Object newValue)
	{
		broadcastNotifyNewPropertyValue((String)key, (String)oldValue, (String)newValue, true);
	}

	public synchronized void addBroadcastListenerWithRewind(IPropertyEventListener listener)
	{
		// The replay task is queued before the add task, so the new listener's replay is submitted
		// before it joins the broadcast list.
		propertiesRewind(listener);
		execute(new AddToCollectionRunnable(fListeners, listener));
	}

	public synchronized void removeBroadcastListener(IPropertyEventListener listener)
	{
		execute(new RemoveFromCollectionRunnable(fListeners, listener));
	}

	/**
	 * Wraps the Executor's checked InterruptedException in UnexpectedExceptionError, which this
	 * method throws without declaring it.
	 */
	private void execute(final Runnable runnable)
	{
		try
		{
			fExecutor.execute(runnable);
		}
		catch (InterruptedException e)
		{
			throw new UnexpectedExceptionError(e);
		}
	}
	
	/**
	 * The event is built once, so every listener receives the same PropertyEvent, wrapped in a
	 * single-element array.
	 */
	private IListenerClosure getNotifyNewPropertyValueClosure(final String key, final String previousValue, final String currentValue, final boolean isIndexed)
	{
	 	final PropertyEvent newValueEvent = getNewPropertyValueEvent(key, previousValue, currentValue, isIndexed);
	 	return new IListenerClosure()
		{
			public void execute(EventListener listener)
			{
				((IPropertyEventListener)listener).preferenceValuesChanged(new PropertyEvent[]{newValueEvent});
			}
		};
	}
	
	private IPropertyEventListener[] getListenerSnapshot()
	{
		return (IPropertyEventListener[])fListeners.toArray(new IPropertyEventListener[0]);
	}
	
	private void broadcastNotifyNewPropertyValue(final String key, final String previousValue, final String currentValue, final boolean isIndexed)
	{
		// Listeners come from getEventListeners rather than being passed in, so the array is taken
		// from the live Vector when the runnable asks for it.
		execute(new AListenerClosureRunnable(getNotifyNewPropertyValueClosure(key, previousValue, currentValue, isIndexed))
		{
			protected EventListener[] getEventListeners()
			{
				return getListenerSnapshot();
			}
		});
	}
	
	private PropertyEvent getNewPropertyValueEvent(final String key, final String previousValue, final String currentValue, final boolean isIndexed)
	{
		// Every event built here carries the same type code, 110001, whether it is a broadcast or
		// a replay.
		final PropertyEvent newValueEvent = new PropertyEvent(110001, key, previousValue, currentValue, isIndexed);
		return newValueEvent;
	}

	private void propertiesRewind(final IPropertyEventListener listener)
	{
		// Replays every current property to the new listener as a fresh value.
		if (fHandler.IPropertiesHandler_supportsRewind())
		{
            final List events = new ArrayList();
            final Enumeration keys = fHandler.IPropertiesHandler_getKeys();
            while (keys.hasMoreElements())
            {
                final String currentKey = (String)keys.nextElement();
                // Each replayed event has a null previous value and isIndexed false, so the
                // listener sees it as a fresh value.
                events.add(getNewPropertyValueEvent(currentKey, null, fHandler.IPropertiesHandler_getValue(currentKey), false));
            }
            execute(new Runnable()
			{
				public void run()
				{
					// All replayed properties go out in one call; with no keys, the listener
					// receives an empty array.
					listener.preferenceValuesChanged((PropertyEvent[])events.toArray(new PropertyEvent[0]));
				}
			});
		}
	}

	private final Executor fExecutor;
	private final Vector fListeners;
	private final IPropertiesHandler fHandler;
}
