/*
 * Reports that referenced contents don't exist. Each call to the overridden getter builds the
 * condition from the stored entity-type name key, and the parent's getRequiredCondition places it
 * after the object identifier and a space.
 */
package com.dorratra.util.validate;

import com.dorratra.util.text.FormattedLocalizableMessage;
import com.dorratra.util.text.ILocalizableMessage;

public class ValidationContentsDontExistException extends IdentifiableObjectValidationException {
	
	private static final long serialVersionUID = -5474233055721943962L;
	
	private String fNonExistingEntityTypeNameKey;
	
	/**
	 * The parent's no-argument constructor runs implicitly, so the default identifier resource is
	 * used.
	 */
	public ValidationContentsDontExistException(String nonExistingEntityTypeNameKey) {
		fNonExistingEntityTypeNameKey = nonExistingEntityTypeNameKey;
	}
	
	public ValidationContentsDontExistException(ILocalizableMessage invalidObjectIdentifier, String nonExistingEntityTypeNameKey) {
		// The parent stores its default condition for the null, but getRequiredCondition reads the
		// override below instead.
		super(invalidObjectIdentifier, null);
		fNonExistingEntityTypeNameKey = nonExistingEntityTypeNameKey;
	}
	
	@Override
	public ILocalizableMessage getInvalidObjectRequiredCondition() {
		return new FormattedLocalizableMessage("Validation_Contents_Dont_Exist_Condition", fNonExistingEntityTypeNameKey, true);
	}
}
