package com.dorratra.util.validate;

/**
 * Constants for validation; no flag values are defined at present.
 */
public interface KValidationConstants {
}
