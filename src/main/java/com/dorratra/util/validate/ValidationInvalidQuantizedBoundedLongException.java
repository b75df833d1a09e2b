package com.dorratra.util.validate;

import com.dorratra.util.datetime.DateTimeUtilities;
import com.dorratra.util.text.FormattedLocalizableMessage;
import com.dorratra.util.text.ILocalizableMessage;

/*
 * A ValidationInvalidQuantizedBoundedLongException makes use of String resources 
 * Validation_Invalid_Quantized_Bounded_Long_Condition. Validation_Invalid_Quantized_Bounded_Long_Condition
 * takes three parameters:
 * <ol>
 * <li> the quantum that the value must be a multiple of</li>
 * <li> the minimum bound of the range</li>
 * <li> the maximum bound of the range</li>
 * </ol>
 */
public class ValidationInvalidQuantizedBoundedLongException extends ValidationInvalidBoundedLongException {
	
	private static final long serialVersionUID = 5014876854512932229L;
	
	private long fQuantum;
	
	/**
	 * The quantum is stored as given; a value of zero or a negative value is not rejected here.
	 */
	public ValidationInvalidQuantizedBoundedLongException(long min, long max, long quantum) {
		super(min, max);
		fQuantum = quantum;
	}
	
	public ValidationInvalidQuantizedBoundedLongException(ILocalizableMessage invalidObjectIdentifier, long min, long max, long quantum) {
		super(invalidObjectIdentifier, min, max);
		fQuantum = quantum;
	}
	
	/**
	 * The arguments go in the order quantum, min, max to match the three parameters of the
	 * resource. All three values are shown as durations, so they must share the same unit.
	 */
	@Override
	public ILocalizableMessage getInvalidObjectRequiredCondition() {
		
		ILocalizableMessage quantumString = DateTimeUtilities.getHoursMinutesSecondsDuration(getQuantum());
		ILocalizableMessage minMessage = DateTimeUtilities.getHoursMinutesSecondsDuration(getMin());
		ILocalizableMessage maxMessage = DateTimeUtilities.getHoursMinutesSecondsDuration(getMax());
		
		return new FormattedLocalizableMessage("Validation_Invalid_Quantized_Bounded_Long_Condition", quantumString, minMessage, maxMessage);
	}

	private long getQuantum() {
		return fQuantum;
	}
}
