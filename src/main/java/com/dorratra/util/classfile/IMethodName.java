package com.dorratra.util.classfile;

/**
 * The name of a method, optionally with its signature.
 */
public interface IMethodName
{
	String getNameString();

	boolean hasSignature();

	IMethodSignature getSignature();

	String getNameAndSignatureString();
}
