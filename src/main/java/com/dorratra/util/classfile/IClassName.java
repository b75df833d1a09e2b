package com.dorratra.util.classfile;

/**
 * The name of a class: an optional container, a package and the simple class name.
 */
public interface IClassName
{
	boolean hasContainerName();

	IContainerName getContainerName();

	IPackageName getPackageName();

	String getNameString();

	String getPackageAndNameString();

	String getContainerAndPackageAndNameString();

	String getReflectionFriendlyQualifiedNameString();

	boolean looselyMatches(IClassName candidate);
}
