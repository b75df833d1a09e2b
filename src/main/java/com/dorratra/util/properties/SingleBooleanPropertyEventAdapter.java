/*
 * Turns a single property's string values into booleans before handing them to
 * singleBooleanPreferenceValueChanged.
 */
package com.dorratra.util.properties;

public abstract class SingleBooleanPropertyEventAdapter
	extends SinglePropertyEventAdapter
{
	public SingleBooleanPropertyEventAdapter(String key)
	{
        super(key);
	}
    
    public void singlePreferenceValueChanged(PropertyEvent event)
    {
        // Boolean.valueOf returns true only for "true" in any case, so null, "yes" or "1" all
        // become false.
        boolean newBoolean = Boolean.valueOf(event.getCurrentValue()).booleanValue();
        boolean oldBoolean = Boolean.valueOf(event.getPreviousValue()).booleanValue();
        singleBooleanPreferenceValueChanged(oldBoolean, newBoolean);
    }
    
	public void singleBooleanPreferenceValueChanged(boolean oldValue, boolean newValue)
	{
		
	}
}
