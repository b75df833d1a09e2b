package com.dorratra.util.adt;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class WeakIdentityKey<T> extends WeakReference<T> implements
		IIdentityKey<T> {

	private int fHash = 0;

	public WeakIdentityKey(T referent, ReferenceQueue q) {
		super(referent, q);
		fHash = System.identityHashCode(referent);
	}

	@Override
	public boolean equals(Object o) {

		if (o instanceof IIdentityKey == false)
			return false;
		
		T k = (T) ((IIdentityKey)o).get();
		// A cleared weak key has no referent, so it matches any other cleared key with the same identity hash;
		// this lets stale entries be removed after collection.
		if(k == null)
		{
			if(get() == null && o.hashCode() == fHash)
				return true;
			else
				return false;
		}

		if (get() == k)
			return true;
		else
			return false;
	}

	@Override
	public int hashCode() {
		return fHash;
	}

}
