/*
 * Turns a prefix string such as "java.util." or "java/util/" into a validated PackageName plus a
 * flag saying whether one trailing separator was present. The prefix must name at least one
 * segment, because the core is parsed without falling back to the default package. getPrefixString
 * always rebuilds the text with '/', so "java.util." comes back as "java/util/". Equality needs
 * both the package and the flag to match.
 */
package com.dorratra.util.classfile.java;

import com.dorratra.util.classfile.IPackageName;
import com.dorratra.util.classfile.IPackagePrefix;
import com.dorratra.util.classfile.InvalidPackageNameException;

/**
 * Represents a satisfactory Java package prefix that may appear in either importing styles or in
 * full class references.
 */
public final class PackagePrefix implements IPackagePrefix
{
	private final IPackageName fPackage;
	private final boolean fIncludesTrailingSeparator;

	private PackagePrefix(IPackageName pkg, boolean includesTrailingSeparator)
	{
		fPackage = pkg;
		fIncludesTrailingSeparator = includesTrailingSeparator;
	}

	public IPackageName getPackage()
	{
		return getPackageName();
	}

	public IPackageName getPackageName()
	{
		return fPackage;
	}

	public String getPrefixString()
	{
		if (includesTrailingSeparator())
			return getPackageName().getNameString() + PackageName.kDefaultPackageSeparator;
		else
			return getPackageName().getNameString();
	}

	public boolean includesTrailingSeparator()
	{
		return fIncludesTrailingSeparator;
	}

	public String toString()
	{
		return getPrefixString();
	}

	public boolean equals(Object obj)
	{
		if (obj instanceof PackagePrefix)
		{
			PackagePrefix prefix = (PackagePrefix) obj;
			if (getPackageName().equals(prefix.getPackageName()) && includesTrailingSeparator() == prefix.includesTrailingSeparator())
				return true;
			else
				return false;
		}
		else
			return false;
	}

	/**
	 * Hashing only the package is consistent with equals, since equal prefixes always have equal
	 * packages.
	 */
	public int hashCode()
	{
		return getPackageName().hashCode();
	}

	/****
	 ***
	 *** Static Methods
	 ***
	 **/

	public static PackagePrefix getPackagePrefix(String prefix) throws InvalidPackageNameException
	{
		// prefix must be non-null. Only one trailing separator is stripped: "a.." leaves "a.",
		// which normalizes to "a/" and fails as an invalid package name. A lone "." or "/" leaves
		// an empty core, which is rejected the same way.
		String corePackage = prefix;
		boolean endsWithSeparator = false;

		// Ends with a Java separator
		if (corePackage.endsWith(PackageName.kOptionalPackageSeparatorChar + ""))
		{
			corePackage = corePackage.substring(0, corePackage.length() - 1);
			endsWithSeparator = true;
		}
		// Ends with a Reflection separator
		else if (corePackage.endsWith(PackageName.kDefaultPackageSeparator))
		{
			corePackage = corePackage.substring(0, corePackage.length() - 1);
			endsWithSeparator = true;
		}

		PackageName name = PackageName.getNonDefaultPackageName(corePackage);
		return new PackagePrefix(name, endsWithSeparator);
	}
}
