package com.dorratra.util.classfile.java;

import com.dorratra.util.classfile.IPackageName;
import com.dorratra.util.classfile.InvalidIdentifierException;
import com.dorratra.util.classfile.InvalidPackageNameException;
import com.dorratra.util.text.FormattedLocalizableMessage;
import com.dorratra.util.text.SimpleLocalizableMessage;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class represents a Java package name. Java package names are
 * restricted to have only simple java identifiers as components so
 * this has an additional validation check. The toString() implementation
 * uses a '/' separator rather than a '.'.
 */
public final class PackageName implements IPackageName
{
	public static final String kDefaultPackageSeparator = "/";

	/**
	 * The character separator (a '/') used to separate package names when a String
	 * representation of all of them is built.
	 */
	public static final char kDefaultPackageSeparatorChar = '/';

	/**
	 * An alternative package separator. It's accepted for parsing of qualified packages.
	 */
	public static final char kOptionalPackageSeparatorChar = '.';

	/**
	 * Shared instance for the empty package; isDefaultPackage() tests identity against it, so
	 * every empty name must resolve to this object rather than a new empty PackageName.
	 */
	private static final PackageName kDefaultPackage = new PackageName();

	private PackageName()
	{
		fPackages = new String[0];
	}

	private final String[] fPackages;

	/**
	 * Takes ownership of the array as given; callers pass a freshly built array from
	 * separatePackages, so later edits to it would show through.
	 */
	private PackageName(String[] packages)
	{
		fPackages = packages;
	}

	public String getNameString()
	{
		return toString();
	}

	/**
	 * Identity, not length, decides this; a PackageName built with an empty array elsewhere would
	 * report false.
	 */
	public boolean isDefaultPackage()
	{
		if (this == kDefaultPackage)
			return true;
		else
			return false;
	}

	/**
	 * Return the number of package segments
	 */

	public int getPackageCount()
	{
		return fPackages.length;
	}

	public String getPackageSegment(int index)
	{
		return fPackages[index];
	}

	public String getDotSeparatedName()
	{
		return buildString('.');
	}

	public String toString()
	{
		return buildString('/');
	}

	/**
	 * Joins segments with the separator between them, never trailing; for ["java","util"] and '.',
	 * this gives "java.util". The default package gives "".
	 */
	private String buildString(char separator)
	{
		if (fPackages.length == 0)
			return "";

		StringBuilder buffer = new StringBuilder();

		for (int i = 0; i < fPackages.length; i++)
		{
			buffer.append(fPackages[i]);
			if (i < fPackages.length - 1)
				buffer.append(separator);
		}

		return buffer.toString();
	}

	/**
	 * Equality and hashCode both rest on the '/' form, so names parsed from "a.b" and "a/b"
	 * compare equal.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof PackageName)
		{
			// Comparisons are case-sensitive
			return toString().equals(obj.toString());
		}

		return false;
	}

	public int hashCode()
	{
		return toString().hashCode();
	}

	/****
	 ***
	 *** Static Methods
	 ***
	 **/

	public static PackageName getPackageName(String packageName) throws InvalidPackageNameException
	{
		// Null and "" both map to the default package instead of failing.
		if (packageName == null || packageName.length() == 0)
			return PackageName.kDefaultPackage;

		// Convert oh-understood Java separator to its Reflection equivalent
		String normalizedName = packageName.replace(kOptionalPackageSeparatorChar, kDefaultPackageSeparatorChar);

		return parseSlashSeparatedPackageName(normalizedName, true);
	}

	public static PackageName getNonDefaultPackageName(String packageName) throws InvalidPackageNameException
	{
		// Unlike getPackageName, an empty or null name is rejected here because the default
		// package is not allowed.
		if (packageName == null || packageName.length() == 0)
			throw new InvalidPackageNameException(new FormattedLocalizableMessage("Class_File_Invalid_Package_Name", packageName), packageName);

		// Convert oh-understood Java separator to its Reflection equivalent
		String normalizedName = packageName.replace(kOptionalPackageSeparatorChar, kDefaultPackageSeparatorChar);

		return parseSlashSeparatedPackageName(normalizedName, false);
	}

	/**
	 * @param name
	 *            must be not null and not empty
	 */
	private static PackageName parseSlashSeparatedPackageName(String name, boolean allowDefaultPackage) throws InvalidPackageNameException
	{
		try
		{
			String[] packages = PackageName.separatePackages(name);

			// separatePackages throws on empty tokens, so this branch is reached only when no
			// tokens exist at all.
			if (packages == null || packages.length == 0)
			{
				if (allowDefaultPackage)
					return kDefaultPackage;
				else
					throw new InvalidPackageNameException(new FormattedLocalizableMessage("Class_File_Invalid_Package_Name", name), name);
			}

			return new PackageName(packages);
		}
		catch (InvalidIdentifierException e)
		{
			// Rewraps identifier errors so callers see one exception type carrying the whole input
			// name.
			throw new InvalidPackageNameException(new FormattedLocalizableMessage("Class_File_Invalid_Package_Name", name), name);
		}
	}

	/**
	 * Splits an input fully qualified package name into its component pieces. Entries
	 * must be separated by '/' and must be valid simple Java identifiers.
	 * No attempt is made to sanity-check the input at this level since there are no clear heuristics about
	 * what defines a valid a package name unlike class names which typically differ in case between the
	 * class name and its package names. If any invalid identifiers appear in the string, the whole
	 * function will fail with an exception.
	 * 
	 * @param name
	 *            a valid entry as determined by input tests
	 * @return an array of strings containing package names
	 */
	public static String[] separatePackages(String name) throws InvalidIdentifierException
	{
		// Identifiers must be separated by '/' only
		Vector results = new Vector();

		// Returning delimiters as tokens lets the loop detect empty segments, which
		// StringTokenizer would otherwise skip silently.
		StringTokenizer tokenizer = new StringTokenizer(name, kDefaultPackageSeparator, true);
		// Starting as true makes a leading '/' fail the same way as a doubled one.
		boolean lastWasSeparator = true;

		while (tokenizer.hasMoreTokens())
		{
			String token = tokenizer.nextToken();

			// check if we have a separator token; if we see two separators
			// in a row, or a separator by itself, the string must be bogus
			if (token.equals(kDefaultPackageSeparator))
			{
				if (lastWasSeparator)
					throw new InvalidIdentifierException(new SimpleLocalizableMessage("Class_File_Empty_Identifier"), name);

				lastWasSeparator = true;
			}
			else
			{
				// Throws InvalidIdentifierException for any token that is not a simple Java
				// identifier, aborting the whole split.
				ClassFileValidationUtilities.validateSimpleJavaIdentifier(token);
				results.addElement(token);
				lastWasSeparator = false;
			}
		}

		// Check if we terminated with a separator
		if (lastWasSeparator)
			throw new InvalidIdentifierException(new SimpleLocalizableMessage("Class_File_Empty_Identifier"), name);

		// We shouldn't have any conflicting null parameters because each token
		// is verified against an expectation of valid words, so if there is null
		// word we should already be tossing an exception from the current method

		String[] identifiers = new String[results.size()];
		results.copyInto(identifiers);
		return identifiers;
	}
}
