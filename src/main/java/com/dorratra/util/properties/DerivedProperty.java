package com.dorratra.util.properties;

/**
 * 
 * A property that supplies its own name and value. The name is used to
 * look up system properties and environment entries; the value is used
 * when neither of those supplies one.
 * 
 */
public interface DerivedProperty
{
	/**
	 * Return the value of this instance's derived property.
	 * 
	 * @return the value
	 */
	public String getValue();

	/**
	 * Return the name of this instance's derived property
	 * 
	 * @return the name
	 */
	public String getPropertyName();
}
