package com.dorratra.util.validate;

/**
 * An object, typically a form component, that can check its own contents.
 */
public interface IValidatable {

	void IValidatable_validate() throws ValidationException;

	/**
	 * @param validationConstraintFlags flags that narrow or widen the checks; see KValidationConstants
	 */
	void IValidatable_validate(int validationConstraintFlags) throws ValidationException;
}
