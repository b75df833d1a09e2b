/*
 * Mutable key that equals any IIdentityKey whose referent is the same object and hashes by
 * identity, so one instance can be re-pointed with set and reused for lookups.
 */
package com.dorratra.util.adt;

public class SimpleIdentityKey<T> implements IIdentityKey<T> {

	private volatile T fReferent;

	public SimpleIdentityKey(T referent) {
		fReferent = referent;
	}

	@Override
	public final T get() {
		return fReferent;
	}

	@Override
	public final boolean equals(Object o) {
		if ((o == null) || (o instanceof IIdentityKey == false))
			return false;

		T k = ((IIdentityKey<T>) o).get();
		if (fReferent == k)
			return true;
		else
			return false;
	}

	@Override
	public final int hashCode() {
		return System.identityHashCode(fReferent);
	}

	public void set(T referent) {
		fReferent = referent;
	}
}
