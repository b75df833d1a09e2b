/*
 * Passes an event on to singlePreferenceValueChanged only when its key equals the key given to the
 * constructor.
 */
package com.dorratra.util.properties;

public class SinglePropertyEventAdapter
	extends PropertyEventAdapter
{
	public SinglePropertyEventAdapter(String key)
	{
		fKey = key;
	}
	
    public void IPropertyEventListener_preferenceValueChanged(PropertyEvent event)
    {
        final String eventKey = event.getKey();
        // A null event key throws NullPointerException, and a null fKey never matches.
        if (eventKey.equals(fKey))
        {
            singlePreferenceValueChanged(event);
        }
    }
    
	public void singlePreferenceValueChanged(PropertyEvent event)
	{
		
	}
	
	private final String fKey;
}
