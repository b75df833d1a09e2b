package com.dorratra.util.adt;

/**
 * A map key that refers to an object; two reference keys are equal when their objects are equal.
 */
public interface IReferenceKey<T> {
	public T get();
}
