package com.dorratra.util.adt;

/**
 * Accepts or rejects objects.
 */
public interface IObjectFilter {
    public boolean matches(Object o);
}
