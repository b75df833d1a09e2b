package com.dorratra.util.classfile.java;

import com.dorratra.util.classfile.InvalidClassNameException;
import com.dorratra.util.classfile.InvalidIdentifierException;
import com.dorratra.util.classfile.NameUtilities;
import com.dorratra.util.text.FormattedLocalizableMessage;
import com.dorratra.util.text.SimpleLocalizableMessage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Checks the names found in Java class files: simple identifiers, method names and
 * slash-separated class names.
 */
public final class ClassFileValidationUtilities
{
	/**
	 * The name of a class initializer, the other special method name besides the constructor.
	 */
	private static final String kClassInitializerMethodName = "<clinit>";

	/**
	 * The Java language keywords, which are no identifiers.
	 */
	private static final Set kJavaLanguageKeywords = new HashSet(Arrays.asList(new String[] {
		"abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
		"continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float",
		"for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native",
		"new", "package", "private", "protected", "public", "return", "short", "static", "strictfp", "super",
		"switch", "synchronized", "this", "throw", "throws", "transient", "try", "void", "volatile", "while"}));

	private ClassFileValidationUtilities()
	{
	}

	/**
	 * Checks that the name is a simple Java identifier: not empty, a Java identifier start followed by
	 * Java identifier parts, and not a keyword or the null or boolean literal.
	 */
	public static void validateSimpleJavaIdentifier(final String identifier) throws InvalidIdentifierException
	{
		if ((identifier == null) || (identifier.length() == 0))
		{
			throw new InvalidIdentifierException(new SimpleLocalizableMessage("Class_File_Empty_Identifier"), identifier);
		}

		if (!Character.isJavaIdentifierStart(identifier.charAt(0)))
		{
			throw new InvalidIdentifierException(new FormattedLocalizableMessage("Class_File_Invalid_Identifier_Start", identifier), identifier);
		}

		for (int i = 1; i < identifier.length(); i++)
		{
			if (!Character.isJavaIdentifierPart(identifier.charAt(i)))
			{
				throw new InvalidIdentifierException(new FormattedLocalizableMessage("Class_File_Invalid_Identifier_Part", identifier), identifier);
			}
		}

		if (identifier.equals("null"))
		{
			throw new InvalidIdentifierException(new FormattedLocalizableMessage("Class_File_Identifier_Is_Null_Literal", identifier), identifier);
		}

		if (identifier.equals("true") || identifier.equals("false"))
		{
			throw new InvalidIdentifierException(new FormattedLocalizableMessage("Class_File_Identifier_Is_Boolean_Literal", identifier), identifier);
		}

		if (kJavaLanguageKeywords.contains(identifier))
		{
			throw new InvalidIdentifierException(new FormattedLocalizableMessage("Class_File_Identifier_Is_Java_Language_Keyword", identifier), identifier);
		}
	}

	/**
	 * Checks that the name is a simple Java identifier or one of the special method names
	 * "&lt;init&gt;" and "&lt;clinit&gt;".
	 */
	public static void validateRegularOrSpecialJavaMethodName(final String methodName) throws InvalidIdentifierException
	{
		if (NameUtilities.kConstructorMethodName.equals(methodName) || kClassInitializerMethodName.equals(methodName))
		{
			return;
		}

		validateSimpleJavaIdentifier(methodName);
	}

	/**
	 * Checks that the name is made of simple Java identifiers separated by single '/', e.g.
	 * "java/lang/String".
	 */
	public static void validateFullyQualifiedSlashSeparatedClassName(final String className) throws InvalidClassNameException
	{
		try
		{
			// Splitting with a negative limit keeps empty segments, so a leading, trailing or doubled
			// '/' fails as an empty identifier.
			String[] segments = ((className == null) ? "" : className).split(PackageName.kDefaultPackageSeparator, -1);

			for (int i = 0; i < segments.length; i++)
			{
				validateSimpleJavaIdentifier(segments[i]);
			}
		}
		catch (InvalidIdentifierException ex)
		{
			throw new InvalidClassNameException(new FormattedLocalizableMessage("Class_File_Invalid_Class_Name", className), className);
		}
	}
}
