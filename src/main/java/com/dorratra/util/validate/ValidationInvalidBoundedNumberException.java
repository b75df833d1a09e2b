/*
 * Reports a value outside a numeric range. The min and max longs are stored as given, and each
 * condition request formats them with TextUtilities and inserts them into the bounded-long
 * condition resource.
 */
package com.dorratra.util.validate;

import com.dorratra.util.text.FormattedLocalizableMessage;
import com.dorratra.util.text.ILocalizableMessage;
import com.dorratra.util.text.TextUtilities;

public class ValidationInvalidBoundedNumberException extends IdentifiableObjectValidationException {
	
	private static final long serialVersionUID = -8939291254089741778L;
	
	private long fMin;
	private long fMax;
	
	public ValidationInvalidBoundedNumberException(long min, long max) {
		fMin = min;
		fMax = max;
	}
	
	public ValidationInvalidBoundedNumberException(ILocalizableMessage invalidObjectIdentifier, long min, long max) {
		super(invalidObjectIdentifier, null);
		fMin = min;
		fMax = max;
	}
	
	@Override
	public ILocalizableMessage getInvalidObjectRequiredCondition() {
		
		// The bounds are formatted as plain numbers, not as durations, yet they feed the same
		// Validation_Invalid_Bounded_Long_Condition key as the duration-based exception.
		String minMessage = TextUtilities.getFormattedNumber(getMin());
		String maxMessage = TextUtilities.getFormattedNumber(getMax());
		
		return new FormattedLocalizableMessage("Validation_Invalid_Bounded_Long_Condition", minMessage, maxMessage);
	}

	/**
	 * The protected getters let subclasses read the bounds when they build their own condition.
	 */
	protected long getMin() {
		return fMin;
	}

	protected long getMax() {
		return fMax;
	}
}
