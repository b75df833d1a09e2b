package com.dorratra.util.classfile;

/**
 * The parameter and return types of a method.
 */
public interface IMethodSignature
{
	int getParameterCount();

	ISlotSignature getParameterSignatureByIndex(int index);

	ISlotSignature getReturnSlotSignature();

	/**
	 * @return the parameter types in source form, e.g. "(int, java.lang.String[])".
	 */
	String getSignatureString();
}
