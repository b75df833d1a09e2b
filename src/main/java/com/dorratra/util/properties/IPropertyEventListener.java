package com.dorratra.util.properties;

import java.util.EventListener;

/**
 * Listens to changes of property values.
 */
public interface IPropertyEventListener extends EventListener
{
	void preferenceValuesChanged(PropertyEvent[] events);
}
