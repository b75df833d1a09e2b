package com.dorratra.util.adt;

/**
 * A map key that stands for an object by identity; two identity keys are equal when they hold
 * the same object.
 */
public interface IIdentityKey<T> {
	public T get();
}
