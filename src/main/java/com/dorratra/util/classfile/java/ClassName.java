package com.dorratra.util.classfile.java;

import com.dorratra.util.classfile.IClassName;
import com.dorratra.util.classfile.IContainerName;
import com.dorratra.util.classfile.IPackageName;
import com.dorratra.util.classfile.InvalidClassNameException;
import com.dorratra.util.classfile.InvalidPackageNameException;
import com.dorratra.util.text.FormattedLocalizableMessage;

/**
 * An implementation of an IClassName for a Java Class. A ClassName is
 * immutable.
 * </p>
 * A ClassName consists of a PackageName, and a class name string.
 * 
 */
public final class ClassName implements IClassName
{
    /**
     * Package may be null; both qualified forms then fall back to the bare class name, as they do
     * for the default package.
     */
    private final PackageName   fPackage;
    private final String        fClassName,
                                fFullyQualifiedDotSeparatedClassName,
                                fFullyQualifiedSlashSeparatedClassName;

    private ClassName(final PackageName pkg, final String className)
    {
        /*
         * No need to copy a class name string - strings are immutable.
         */
        fPackage = pkg;
        fClassName = className;

        // Both qualified strings are built once here, so the getters and equals never rebuild
        // them; the fields they read must already be set.
        fFullyQualifiedDotSeparatedClassName = calculateDotSeparatedClassName();
        fFullyQualifiedSlashSeparatedClassName = calculateSlashSeparatedClassName();
    }

    private String calculateDotSeparatedClassName()
    {
        if ((fPackage != null) && (fPackage.isDefaultPackage() == false))
        {
            // Dot form for reflection, e.g. package "java/lang" and class "String" give
            // "java.lang.String".
            return (fPackage.getDotSeparatedName() + "." + fClassName);
        }
        else
        {
            return fClassName;
        }
    }

    private String calculateSlashSeparatedClassName()
    {
        if ((fPackage != null) && (fPackage.isDefaultPackage() == false))
        {
            // Slash form uses the package's toString(), e.g. "java/lang/String".
            return (fPackage.toString() + "/" + fClassName);
        }
        else
        {
            return fClassName;
        }
    }

    /**
     * @return
     *         always returns false; containers are not implemented
     */
    public boolean hasContainerName()
    {
        return false;
    }

    /**
     * @return
     *         always returns null; containers are not implemented
     */
    public IContainerName getContainerName()
    {
        return null;
    }

    /**
     * @return
     *         the package of this class.
     */
    public IPackageName getPackageName()
    {
        return (getPackage());
    }

    /**
     * Return the short name (no package) of this class
     * 
     * @return
     *         the class name with the package name stripped out.
     */
    public String getNameString()
    {
        return (fClassName);
    }

    /**
     * Return the fully qualified (package plus class name) string.
     * 
     * @return
     *         the fully qualified string.
     */
    public String getPackageAndNameString()
    {
        // This slash form is the identity used by toString(), equals() and hashCode().
        return (fFullyQualifiedSlashSeparatedClassName);
    }

    /**
     * Return the fully qualified (container + package plus class name) string.
     * 
     * @return
     *         the fully qualified string.
     */
    public String getContainerAndPackageAndNameString()
    {
        // Containers are not implemented, so the container form equals the package-and-name form.
        return (getPackageAndNameString());
    }

    /**
     * A convenience method to avoid casting all over the place if you prefer a
     * strongly typed getPackage().getPackageName() form rather than a generic
     * getPackageName().getPackageName() form.
     * 
     * @return
     *         a strongly typed PackageName.
     */
    public PackageName getPackage()
    {
        return (fPackage);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dorratra.util.classfile.IClassName#getReflectionFriendlyQualifiedNameString()
     */
    public String getReflectionFriendlyQualifiedNameString()
    {
        return (fFullyQualifiedDotSeparatedClassName);
    }

    //--------------------------------------------------
    // Object methods
    //--------------------------------------------------
    /**
     * Return the slash separated package and class name.
     */
    public String toString()
    {
        return (getPackageAndNameString());
    }

    public boolean equals(Object obj)
    {
        // Two names are equal exactly when their slash-separated qualified strings match; the dot
        // and slash spellings of one name compare equal, since parsing turns both into slashes.
        if (obj instanceof ClassName)
        {
            /*
             * Most classes that are the same don't dissect their own toString()
             * method to check for equality, so this feels like a very cheap
             * shot.
             */
            return (toString().equals(obj.toString()));
        }
        return (false);
    }

    /**
     * Hashes the same string equals() compares, so equal names always share a hash.
     */
    public int hashCode()
    {
        /*
         * Most classes don't dissect their own toString() methods to check
         * their hash values, so this feels like a very cheap shot.
         */
        return (toString().hashCode());
    }

    public boolean looselyMatches(IClassName candidate)
    {
        // Only ClassName candidates are accepted; any other IClassName throws ClassCastException,
        // and null throws NullPointerException.
        ClassName Class = (ClassName) candidate;
        String classNameAndPackage = getPackageAndNameString(),
               candidateAndPackage = Class.getPackageAndNameString();
        return (classNameAndPackage.equals(candidateAndPackage));
    }

    /**
     * Class factory.
     * 
     * @param className
     *        the class name, optionally including the package name. If the
     *        passed String is null, the empty String is presumed.
     * @return
     *         a ClassName representing the above String.
     * @exception InvalidClassNameException
     *            thrown when a malformed class name is passed in.
     */
    public static ClassName getClassName(final String className) throws InvalidClassNameException
    {
		/*
		 * A null string is allowed and treated as the empty string.
		 */
		String normalizedName = ((className == null) ? "" : className.replace('.', '/'));
		// Dots were turned into slashes, so "java.lang.String" and "java/lang/String" parse alike.
		return (parseSlashSeparatedClassName(normalizedName));
	}
    
    private static ClassName parseSlashSeparatedClassName(final String name) throws InvalidClassNameException
	{
		try
		{
			String packageName = null;
			String className = name;
			// The last slash splits package from class: "a/b/C" gives package "a/b" and class "C";
			// with no slash, packageName stays null and the whole string is the class name.
			int separatorIndex = name.lastIndexOf('/');

			if (separatorIndex != -1)
			{
				packageName = name.substring(0, separatorIndex);
				className = name.substring(separatorIndex + 1);
			}

			// A bad package fails here, before the class-name check, and is reported below as an
			// invalid class name for the whole input.
			PackageName pkg = PackageName.getPackageName(packageName);

			// An empty or all-whitespace class part is rejected, so "" and "a/b/" both throw;
			// other content is not checked here.
			if ((className != null) && (className.trim().length() == 0))
			{
				throw new InvalidClassNameException(new FormattedLocalizableMessage("Class_File_Invalid_Class_Name", name), name);
			}

			return (new ClassName(pkg, className));
		}
		catch (InvalidPackageNameException ex)
		{
			// The package exception is rethrown as a class-name exception for the full input, so
			// callers only have to handle one type.
			throw new InvalidClassNameException(new FormattedLocalizableMessage("Class_File_Invalid_Class_Name", name), name);
		}
	}
}
