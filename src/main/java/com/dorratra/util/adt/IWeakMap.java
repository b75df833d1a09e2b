package com.dorratra.util.adt;

/**
 * A map whose keys are held weakly.
 */
public interface IWeakMap {
}
