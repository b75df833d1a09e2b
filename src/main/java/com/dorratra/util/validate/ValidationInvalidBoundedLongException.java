package com.dorratra.util.validate;

import com.dorratra.util.datetime.DateTimeUtilities;
import com.dorratra.util.text.FormattedLocalizableMessage;
import com.dorratra.util.text.ILocalizableMessage;

/**
 * ValidationInvalidBoundedLongException makes use of String resources Validation_Invalid_Bounded_Long_Condition.
 * Validation_Invalid_Bounded_Long_Condition takes two parameters:
 * <ol>
 * <li> the minimum bound of the range</li>
 * <li> the maximum bound of the range</li>
 * </ol>
 * 
 */
public class ValidationInvalidBoundedLongException extends IdentifiableObjectValidationException {
	
	private static final long serialVersionUID = -4180257098802039639L;
	
	private long fMin;
	private long fMax;
	
	/**
	 * The bounds are stored as given; the order min <= max is not checked.
	 */
	public ValidationInvalidBoundedLongException(long min, long max) {
		fMin = min;
		fMax = max;
	}
	
	public ValidationInvalidBoundedLongException(ILocalizableMessage invalidObjectIdentifier, long min, long max) {
		super(invalidObjectIdentifier, null);
		fMin = min;
		fMax = max;
	}
	
	/**
	 * Both bounds are rendered as hours/minutes/seconds durations, so min and max must be in the
	 * unit that DateTimeUtilities.getHoursMinutesSecondsDuration expects.
	 */
	@Override
	public ILocalizableMessage getInvalidObjectRequiredCondition() {
		
		ILocalizableMessage minMessage = DateTimeUtilities.getHoursMinutesSecondsDuration(getMin());
		ILocalizableMessage maxMessage = DateTimeUtilities.getHoursMinutesSecondsDuration(getMax());
		
		return new FormattedLocalizableMessage("Validation_Invalid_Bounded_Long_Condition", minMessage, maxMessage);
	}

	protected long getMin() {
		return fMin;
	}

	protected long getMax() {
		return fMax;
	}
}
