package com.dorratra.util;

/**
	* A simple interface that permits someone to be notified when an item's
	* name changes.
	*/
public interface INameChangeListener
	{
	/**
		* Called when the watched item changes names.
		* @param newName The new name of the item
		*/
	public void INameChangeListener_nameChanged(String newName);
	}
