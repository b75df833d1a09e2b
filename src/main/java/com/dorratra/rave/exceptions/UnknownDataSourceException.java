package com.dorratra.rave.exceptions;

import com.dorratra.rave.spec.IDataSourceInstance;

/**
 * Thrown to indicate that an invalid DsSpec was attempted to be retrieved.
 */
public class UnknownDataSourceException extends ACommException {
	private static final long serialVersionUID = 1L;

	public UnknownDataSourceException() {
		super();
	}

	/**
	 * The data source is rendered through its own toString, so a null instance reads as "null".
	 */
	public UnknownDataSourceException(IDataSourceInstance dsInstance) {
		super("Unknown data source: " + dsInstance);
	}
}
