/*
 * Reports content that is not in a required format. Each call builds the condition from the
 * required format type name key, and the parent joins it after the object identifier.
 */
package com.dorratra.util.validate;

import com.dorratra.util.text.FormattedLocalizableMessage;
import com.dorratra.util.text.ILocalizableMessage;

public class ValidationInvalidContentFormatException extends IdentifiableObjectValidationException {
	
	private static final long serialVersionUID = -8810626189017049288L;
	
	private String fRequiredFormatTypeNameKey;
	
	/**
	 * The parent's no-argument constructor supplies the default identifier resource.
	 */
	public ValidationInvalidContentFormatException(String requiredFormatTypeNameKey) {
		fRequiredFormatTypeNameKey = requiredFormatTypeNameKey;
	}

	public ValidationInvalidContentFormatException(ILocalizableMessage invalidObjectIdentifier, String requiredFormatTypeNameKey) {
		super(invalidObjectIdentifier, null);
		fRequiredFormatTypeNameKey = requiredFormatTypeNameKey;
	}
	
	/**
	 * Overriding this getter bypasses the default condition that the parent's init stored for the
	 * null argument.
	 */
	@Override
	public ILocalizableMessage getInvalidObjectRequiredCondition() {
		return new FormattedLocalizableMessage("Validation_Invalid_Content_Format_Condition", fRequiredFormatTypeNameKey, true);
	}
}
