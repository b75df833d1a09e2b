package com.dorratra.util.classfile;

/**
 * A package name used as a prefix, optionally with a trailing separator.
 */
public interface IPackagePrefix
{
	IPackageName getPackageName();

	String getPrefixString();

	boolean includesTrailingSeparator();
}
