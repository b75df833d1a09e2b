/*
 * Tracks the last IndexedProperties set and, on each change, calls back only those listeners whose
 * key group differs between the old and new sets. Listeners sit in a copy-on-write list, so
 * registering or removing a listener during a pass does not disturb the iteration.
 */
package com.dorratra.util.properties.hot;

import EDU.oswego.cs.dl.util.concurrent.CopyOnWriteArrayList;
import com.dorratra.util.properties.IndexedProperties;

import java.util.Enumeration;
import java.util.Iterator;

public class BasicPropertyGroupChangeHelper implements PropertyGroupChangeHelper {

	private IndexedProperties props;
	private final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
	
	public BasicPropertyGroupChangeHelper(IndexedProperties props){
		this.props = props;
	}
	
	public boolean registerListener(PropertyGroupListner listener) {
		return listeners.add(listener);
	}
	
	public boolean removeListener(PropertyGroupListner listener) {
		return listeners.remove(listener);
	}
	
	/**
	 * Walks only previousProps' keys, so a key present only in currentProps is missed; onChange
	 * therefore calls it twice with the arguments swapped.
	 */
	private boolean hasChanged(PropertyGroupListner listener, IndexedProperties previousProps, IndexedProperties currentProps){
				
		//check whether any group key of the first set differs in the second
		for (final Enumeration propertyNames = previousProps.propertyNames(); propertyNames.hasMoreElements();)
		{
			final String key = (String) propertyNames.nextElement();
			// Matches the prefix anywhere in the key: prefix "db." matches "old.db.url", and an
			// empty prefix matches every key.
			if (key.indexOf(listener.getKeyGroupPrefix()) >= 0){
				String previousValue = previousProps.getTrimmedProperty(key);
				String currentValue = currentProps.getTrimmedProperty(key);
				if (previousValue != null)
				{
					if (!previousValue.equals(currentValue)){
						return true;
					}	
				} 
				else if (currentValue != null)
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	public void onChange(IndexedProperties newProps) {
		
		Iterator itr = listeners.iterator();		
		while (itr.hasNext()){
			PropertyGroupListner listener = (PropertyGroupListner)itr.next();
			boolean hasChanged = false;
			
			hasChanged = hasChanged(listener, props, newProps);
			if (!hasChanged){
				hasChanged = hasChanged(listener, newProps, props);
			}
			
			if (hasChanged){
				listener.onChange(newProps);
			}
		}
		// The stored set is replaced only after every listener has been checked, so all of them
		// compare against the same old set.
		props = newProps;
	}
	

}
