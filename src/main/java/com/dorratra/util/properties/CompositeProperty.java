/*
 * Supplies a property name and value, and whether one exists.
 */
package com.dorratra.util.properties;

public interface CompositeProperty
{
	public boolean hasValue();

	public String getValue();
	
	public String getPropertyName();
}
