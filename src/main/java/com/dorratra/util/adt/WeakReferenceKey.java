/*
 * Weak key that compares referents with equals. Its hash is taken from the referent once, so after
 * collection a cleared key still hashes the same, and two cleared keys match when their hashes are
 * equal.
 */
package com.dorratra.util.adt;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class WeakReferenceKey<T> extends WeakReference<T> implements IReferenceKey<T> {
	
	private int fHash =0;
	
	public WeakReferenceKey(T referent, ReferenceQueue q){
		super(referent,q);
		// The referent's hashCode is called here, so it must be non-null.
		fHash = referent.hashCode();
	}
		
	@Override
	public boolean equals(Object o) {
		
		if(o instanceof IReferenceKey == false)
			return false;
		T k = (T)((IReferenceKey)o).get(); 
		T ref = get();
		if((k == null) && (ref == null)) //hash code had better be equal
		{
			if(fHash == o.hashCode())
				return true;
			else
				return false;
		}
		if((k == null) || (ref == null))
			return false;
		return ref.equals(k);

	}
	
	@Override
	public int hashCode(){
		return fHash;
	}
}
