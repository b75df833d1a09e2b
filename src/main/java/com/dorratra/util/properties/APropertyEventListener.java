package com.dorratra.util.properties;

/**
 * A basic property change event listener that implements the one method.
 * If you want to implement your own listener that handles arrays of events,
 * then just implement IPropertyEventListener. 
 */
public abstract class APropertyEventListener implements IPropertyEventListener {
    /**
     * Applies IPropertyEventListener_preferenceValueChanged() to each event in the array.
     * @see com.dorratra.util.properties.IPropertyEventListener#preferenceValuesChanged(com.dorratra.util.properties.PropertyEvent[])
     */
    public void preferenceValuesChanged(PropertyEvent[] events)
    {
        for (int i = 0; i < events.length; i++)
        {
            IPropertyEventListener_preferenceValueChanged(events[i]);
        }
    }
    
    /**
     * The method to implement for this listener.
     * @param event the PropertyEvent that occurred.
     */
    public abstract void IPropertyEventListener_preferenceValueChanged(PropertyEvent event);

}
