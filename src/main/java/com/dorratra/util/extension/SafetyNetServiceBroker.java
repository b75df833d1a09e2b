package com.dorratra.util.extension;

/**
 * Safety net services need to register itself to 
 * handle orphan classloader or any platform-specific safety check
 * while a plug-in is loaded. Remember to un-register when the service is no long available, 
 * so you won't hurt the caller
 */

public class SafetyNetServiceBroker
{
	private static ISafetyNetServiceCallback fSafetyNetCallback = null;
	
	public static void setCallback(ISafetyNetServiceCallback callback)
	{
		fSafetyNetCallback = callback;
	}
	
	public static ISafetyNetServiceCallback getCallback()
	{
		return fSafetyNetCallback;
	}
}
