package com.dorratra.util.properties;

/**
 * Tells that the value of a property changed from its previous value to its current value (either
 * may be null: a property that was added or removed).
 */
public class PropertyEvent
{
	private final int     fEventId;
	private final String  fKey;
	private final String  fPreviousValue;
	private final String  fCurrentValue;
	private final boolean fIsIndexed;

	public PropertyEvent(int eventId, String key, String previousValue, String currentValue, boolean isIndexed)
	{
		fEventId = eventId;
		fKey = key;
		fPreviousValue = previousValue;
		fCurrentValue = currentValue;
		fIsIndexed = isIndexed;
	}

	public String getKey()
	{
		return fKey;
	}

	public String getPreviousValue()
	{
		return fPreviousValue;
	}

	public String getCurrentValue()
	{
		return fCurrentValue;
	}

	public String toString()
	{
		return "PropertyEvent[" + fEventId + ", " + fKey + ": " + fPreviousValue + " -> " + fCurrentValue
				+ (fIsIndexed ? ", indexed" : "") + "]";
	}
}
