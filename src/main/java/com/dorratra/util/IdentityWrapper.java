package com.dorratra.util;

import java.lang.ref.WeakReference;

/**
 * This is an identity-based wrapper.  The equality test for the wrapper is based solely upon whether or not
 * the 'identity' of the wrapped object is the same.  It may optionally hold the reference weakly.
 */
public final class IdentityWrapper {

	private final Object fStrongReference;
	private final WeakReference fWeakReference;
	// The hashcode is compute for the object being wrapped,
	// but we can't apply it directly in the unlikely case
	// that the weak reference has been nulled.  Therefore
	// we keep it here.
	private final int fHashCode;
	
	public static IdentityWrapper createIdentityWrapper(Object obj) {
		return new IdentityWrapper(obj, false);
	}
	
	public static IdentityWrapper createWeakReferenceIdentityWrapper(Object obj) {
		return new IdentityWrapper(obj, true);
	}

	/**
	 * @param obj The object to store, may not be null.
	 * @param weakRef
	 */
	private IdentityWrapper(Object obj, boolean weakRef) {
		assert obj != null;
		
		// Checked again here because assertions may be disabled at run time.
		if (obj == null) {
			throw new NullPointerException();
		}
		
		fStrongReference = weakRef ? null : obj;
		fWeakReference = weakRef ? new WeakReference(obj) : null;
		fHashCode = System.identityHashCode(obj);
	}
	
	/**
	 * Obtain the wrapped object.  Note that this could
	 * possibly return null if the wrapped object was wrapped
	 * with a weak reference and that reference has been cleared.
	 * @return The wrapped object.
	 */
	public Object get() {
		return fWeakReference != null ? fWeakReference.get() : fStrongReference;
	}
	
	/**
	 * Clears the internal weak reference on the wrapped object,
	 * if there is one.  If there is none, this does nothing.
	 */
	public void clear() {
		if (fWeakReference != null) {
			fWeakReference.clear();
		}
	}
	
	/**
	 * Tests identity equality.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj instanceof IdentityWrapper) {
			final Object wrappedObject = get();
			
			// A cleared weak wrapper equals only itself, so two cleared wrappers with the same
			// hash are not equal.
			if (wrappedObject != null) {
				final Object wrappedObject2 = ((IdentityWrapper)obj).get();
				
				// Reference comparison; equals on the wrapped object is never called.
				if (wrappedObject == wrappedObject2) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * @return The hash code of the wrapped object.
	 */
	public int hashCode() {
		return fHashCode;
	}
	
}
