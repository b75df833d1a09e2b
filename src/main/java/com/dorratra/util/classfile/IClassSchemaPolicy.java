/*
 * Parses text into the typed names and signatures of this package: containers and container
 * prefixes, packages and package prefixes, classes, methods, fields and slot types. Each parser
 * reports bad input through the Invalid...Exception of the part it rejects, so the fully qualified
 * field and method parsers declare class, member-name and descriptor exceptions together.
 */
package com.dorratra.util.classfile;

/**
 * Parses and checks the names and descriptors of one class-file flavour; see
 * com.dorratra.util.classfile.java.JavaClassSchemaPolicy.
 */
public interface IClassSchemaPolicy
{
	IContainerName getContainerName(String containerName) throws InvalidContainerNameException;

	IContainerPrefix getContainerPrefix(String prefix) throws InvalidContainerNameException;

	IClassName getClassName(String className) throws InvalidClassNameException;

	IPackageName getPackageName(String packageName) throws InvalidPackageNameException;

	IPackageName getNonDefaultPackageName(String packageName) throws InvalidPackageNameException;

	IPackagePrefix getPackagePrefix(String prefix) throws InvalidPackageNameException;

	/**
	 * Unlike getSlotSignature, this one takes no text and so declares no exception.
	 */
	ISlotSignature getVoidSlotSignature();

	ISlotSignature getSlotSignature(String descriptor) throws InvalidFieldDescriptorException;

	IMethodSignature getMethodSignature();

	IMethodSignature getMethodSignature(String methodDescriptor) throws InvalidMethodDescriptorException;

	/**
	 * Declares both descriptor and name exceptions, as getMethodNameWithDescriptor does, so
	 * callers must handle both.
	 */
	IMethodName getMethodName(String name) throws InvalidMethodDescriptorException, InvalidMethodNameException;

	IMethodName getMethodNameWithDescriptor(String name) throws InvalidMethodDescriptorException, InvalidMethodNameException;

	FullyQualifiedFieldName getFullyQualifiedFieldName(String name) throws InvalidClassNameException, InvalidFieldNameException,
			InvalidFieldDescriptorException;

	/**
	 * Takes the field type as an ISlotSignature that is already parsed, not as text.
	 */
	FullyQualifiedFieldName getFullyQualifiedFieldNameWithDescriptor(String name, ISlotSignature descriptor)
			throws InvalidClassNameException, InvalidFieldNameException, InvalidFieldDescriptorException;

	FullyQualifiedMethodName getFullyQualifiedMethodName(String name) throws InvalidClassNameException, InvalidMethodNameException,
			InvalidMethodDescriptorException;

	FullyQualifiedMethodName getFullyQualifiedMethodNameWithDescriptor(String name) throws InvalidClassNameException, InvalidMethodNameException,
			InvalidMethodDescriptorException;

	String getPatternMatchingFriendlyName(String name);
}
