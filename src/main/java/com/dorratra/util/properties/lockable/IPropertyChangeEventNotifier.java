package com.dorratra.util.properties.lockable;

/**
 * Interface to use to notify changes to a property of a lockable object
 */
public interface IPropertyChangeEventNotifier {

	/**
	 * Notifies the successful change of a property
	 * @param propertyName is the name of the property
	 * @param value is the value of the property
     */
	public void sendSuccessfulPropertyChangeEvent(String propertyName, String value);
	
	/**
	 * Notifies the failed change of a property
	 * @param propertyName is the name of the property
	 * @param reason is the reason why the change failed
     */
	public void sendFailedPropertyChangeEvent(String propertyName, String reason);
}
