package com.dorratra.util.classfile;

/**
 * The name of a field, optionally with its type signature.
 */
public interface IFieldName
{
	String getNameString();

	boolean hasSignature();

	ISlotSignature getSignature();
}
