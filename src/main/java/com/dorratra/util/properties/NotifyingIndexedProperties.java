package com.dorratra.util.properties;

import com.dorratra.util.event.EventPump;
import com.dorratra.util.feedback.IModuleFeedbackChannel;

import java.util.Enumeration;

/**
 * IndexedProperties extended to notify listeners when properties change.
 */
public class NotifyingIndexedProperties extends IndexedProperties
{
    private static final long serialVersionUID = 5863825489016378438L;

    // The notifier that handles the listener clientele
    private final PropertyChangeNotifier fNotifier;

    /**
     * Constructs an empty notifying indexed properties set.
     * @param moduleFeedback the feedback channel to send warning messages to.
     * @param eventPump the event pump to use for queueing up property change
     * notifications.
     */
    public NotifyingIndexedProperties(IModuleFeedbackChannel moduleFeedback,
            EventPump eventPump)
    {
        fNotifier = new PropertyChangeNotifier(moduleFeedback, eventPump,
                new PropertiesHandler());
    }

    /**
     * Adds a listener to this object and immediately supplies 
     * a set of "change" events for all the current properties. This creates
     * a queued block of "change" events that are processed by the pump.
     * A new property change listener will receive a burst of pent-up change
     * notices when new.
     * @param listener the listener that will receive the events.
     */
    public synchronized void addBroadcastListenerWithRewind(IPropertyEventListener listener)
    {
        fNotifier.addBroadcastListenerWithRewind(listener);
    }

    /**
     * Removes a listener from this object so that it no longer
     * receives property change notices.
     * @param listener the event listener to remove.
     */
    public synchronized void removeBroadcastListener(IPropertyEventListener listener)
    {
        fNotifier.removeBroadcastListener(listener);
    }

    /**
     * Processes requests from the {@link PropertyChangeNotifier} to fulfill 
     * requests for property changes.
     */
    private class PropertiesHandler implements IPropertiesHandler
    {
        /**
         * @see IPropertiesHandler#IPropertiesHandler_supportsRewind()
         */
        public boolean IPropertiesHandler_supportsRewind()
        {
            return true;
        }

        /**
         * @see IPropertiesHandler#IPropertiesHandler_getKeys()
         */
        public Enumeration IPropertiesHandler_getKeys()
        {
            return NotifyingIndexedProperties.this.propertyNames();
        }

        /**
         * @see IPropertiesHandler#IPropertiesHandler_getValue(String)
         */
        public String IPropertiesHandler_getValue(String name)
        {
            return NotifyingIndexedProperties.this.getProperty(name);
        }
    }
    
    public synchronized Object put(Object name, Object value)
    {
        Object oldObj = super.put(name, value);
        fNotifier.noticePropertyChange(name, oldObj, value);
        return oldObj; // consistent with the super.put(...)
    }
}
