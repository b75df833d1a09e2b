/*
 * Static helpers for class and method name strings: swapping '.' for '/' separators, interning
 * names, splitting a dotted name into package and simple name, and joining class, method and
 * descriptor into one string. Container lookups always report none. The private constructor keeps
 * the class from being instantiated.
 */
package com.dorratra.util.classfile;

/**
 *  Used to parse names and process name relationships.
 */
public abstract class NameUtilities
{
    public static final String kConstructorMethodName = "<init>";

    private static final char kSeparatorChar = '/';
    private static final char kOptionalSeparatorChar = '.';

    private NameUtilities() {}

    
    /******************************************************************
     *
     *  Basic Name Manipulation Methods
     *
     *****************************************************************/
    public static String normalizeClassName(String fullClassName)
    {
        // For example "java.lang.String" becomes "java/lang/String"; a name with no '.' comes back
        // unchanged.
        return fullClassName.replace(kOptionalSeparatorChar, kSeparatorChar);
    }

    public static String convertClassNameStringJavaToNative(String javaFlavor)
    {
        // No characters change; interning returns the canonical instance, so equal names from here
        // can be compared by reference.
        String internedName = javaFlavor.intern();
        return internedName;
    }

    public static String convertMethodDescriptorStringJavaToNative(String javaFlavor)
    {
        String internedName = javaFlavor.intern();
        return internedName;
    }

    public static int findContainerEndIndex(String fullClassName)
    {
        // Containers are not reported.
        return -1;
    }
    
    public static int findPackageEndIndex(String fullClassName)
    {
        // Searches for '/', so it expects a normalized name: "java/lang/String" gives 9, and a
        // name with no '/' gives -1.
        return fullClassName.lastIndexOf(kSeparatorChar);
    }

    /**
     *  Returns the part of the name after the last '.', or the whole
     *  name if there is none.
     */
    public static String parseSimpleClassName(String fullClassName)
    {
        String simpleName;

        // Splits on '.' rather than '/': "java.lang.String" yields "String".
        int classNameSeparator = fullClassName.lastIndexOf(kOptionalSeparatorChar);
        if (classNameSeparator >= 0)
        {
            simpleName = fullClassName.substring(classNameSeparator + 1);
        } 
        else
        {
            simpleName = fullClassName;
        }
        
        return simpleName;
    }
    
    public static String parseContainerName(String fullClassName)
    {
        return "";
    }

    public static String parsePackageName(String fullClassName)
    {
        String packageName;
        // For "java.lang.String" this gives "java.lang"; a name without '.' has no package and
        // yields an empty string.
        int classNameSeparator = fullClassName.lastIndexOf(kOptionalSeparatorChar);
        if (classNameSeparator >= 0)
        {
            packageName = fullClassName.substring(0, classNameSeparator);
            return packageName;
        } 
        else
        {
            return "";
        }
    }

    public static String parsePackageAndClassName(String fullClassName)
    {
        return fullClassName;   
    }
    
    /******************************************************************
     *
     *  Plugin names. 
     *
     *****************************************************************/
    public static String generateFullMethodName(String className, String methodName, String methodDescriptor)
    {
        // No separator goes before the descriptor: ("a/B", "run", "()V") gives "a/B.run()V".
        return className + "." + methodName + methodDescriptor;
    }

    public static String getFullClassName(Object object)
    {
        // Uses the runtime class, so a subclass instance reports the subclass name.
        return object.getClass().getName();
    }
}
