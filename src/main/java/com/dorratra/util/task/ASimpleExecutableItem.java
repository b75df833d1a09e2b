package com.dorratra.util.task;

/**
 * ASimpleExecutableItem class
 * This class provides minimal IExecutableItem functionality, namely the
 *		IExecutableItem_shouldStillExecute() method, which always returns
 *		true, and the IExecutableItem_executionAborted() method, which is
 *		a no-op. This class benefits anyone implementing IExecutableItem
 *		who wants behavior like that above.
 */
public abstract class ASimpleExecutableItem implements IExecutableItem
{
	public boolean IExecutableItem_shouldStillExecute() 
	{ 
		return true; 
	}
	
	/**
	 * Aborting does nothing by default.
	 */
	public void IExecutableItem_executionAborted() {};
	
	public abstract void IExecutableItem_execute();
}
