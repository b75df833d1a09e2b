package com.dorratra.util.properties;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * PropertyKeyAdapter is responsible for managing the names of keys in a given java property file.
 * This method works using a map of existing property key Strings to the new key name Strings.
 * The mapping is setup using the setKeyMapping() method.
 */
public class PropertyKeyAdapter
{
	/**
	 * Takes a copy under the source's own lock, so later changes to the source are not seen here.
	 */
	public PropertyKeyAdapter(Properties propertiesToAdapt)
	{	
		Properties properties = new Properties();
		synchronized (propertiesToAdapt)
		{
			properties.putAll(propertiesToAdapt);
		}
		fProperties = properties;
	}
	
	public boolean propertyExists(String key)
	{
		// Checked first because Properties rejects a null key with NullPointerException.
		if (key == null) return false;
		return fProperties.containsKey(key);
	}
	
	/**
	 * Records a mapping between the existing key String and the new string.
	 * The old key entry is replaced by the new one in the adapted properties.
	 * @param existingKey String value of the properties key to be changed.
	 * @param newKey String value of the properties key to change to.
	 */
	public void setKeyMapping(String existingKey, String newKey)
	{
		// Mapping the same existing key again replaces the earlier target; a null key or target
		// throws, as Hashtable allows neither.
		fUpdatedPropertyKeys.put(existingKey, newKey);
	}

	/**
	 * Returns a copy of the Properties object which has been adapted.
	 * @return the adapted copy of the properties.
	 */
	public Properties getAdaptedProperties()
	{
		// Renames are applied to a fresh copy each time, so fProperties keeps the original keys
		// and calls can be repeated.
		Properties copy = new Properties();
		copy.putAll(fProperties);
		updatePropertyKeys(copy);
		return copy;
	}
	
	private void updatePropertyKeys(Properties properties)
	{
		// Modify the key names of the mapped properties.
		Iterator iter = fUpdatedPropertyKeys.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry entry = (Map.Entry)iter.next();
			String existingKey = (String) entry.getKey();
			String newKey = (String) entry.getValue();
			
			if (properties.containsKey(existingKey))
			{
				// A system property with the existing key overrides the file value.
				Object propertyValue = System.getProperty(existingKey,(String) properties.remove(existingKey));

				// Place the property into the properties props with its new key value.
				properties.put(newKey, propertyValue);
			}
		}
	}
	
	private final Properties fProperties;
	private final Map fUpdatedPropertyKeys = new Hashtable();
}
