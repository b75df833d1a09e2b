/*
 * Listener base that ignores every event and uses toString() as its trackable name.
 */
package com.dorratra.util.properties;

public class PropertyEventAdapter
extends APropertyEventListener
{
	public String getTrackableListenerName()
	{
		return this.toString();
	}
	
    public void IPropertyEventListener_preferenceValueChanged(PropertyEvent event)
	{
	}
}
