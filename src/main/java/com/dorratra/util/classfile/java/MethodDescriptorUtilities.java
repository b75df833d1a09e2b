package com.dorratra.util.classfile.java;

import com.dorratra.util.classfile.InvalidFieldDescriptorException;
import com.dorratra.util.classfile.InvalidMethodDescriptorException;
import com.dorratra.util.text.FormattedLocalizableMessage;

import java.lang.reflect.Method;

/**
 * Generates a Java Method Descriptor given a Java reflection Method.
 */
public abstract class MethodDescriptorUtilities
{
    // A sub-set of Java base type descriptors.
    public static final String      kByteType                    = "B",
            kCharType = "C",
            kDoubleType = "D",
            kFloatType = "F",
            kIntegerType = "I",
            kLongType = "J",
            kShortType = "S",
            kBooleanType = "Z",
            kReferenceType = "L",
            kReferenceTypeSuffix = ";",
            kArrayType = "[",

            kStringParameterType = "Ljava/lang/String;",
            kObjectParameterType = "Ljava/lang/Object;";

    // void is not a valid parameter type, only a valid return type.
    protected static final String   kVoidType                    = "V";

    /**
     * The dot-to-slash pair turns "java.lang.String" into "java/lang/String" for descriptors.
     */
    public static final char        kEndParameterListType        = ')',
            kStartParameterListType = '(',
            kClassSeparator = '.',
            kClassSeparatorSubstitute = '/';

    private static final String     kByteTypeString              = "byte",
                                    kCharTypeString = "char",
                                    kDoubleTypeString = "double",
                                    kFloatTypeString = "float",
                                    kIntegerTypeString = "int",
                                    kLongTypeString = "long",
                                    kShortTypeString = "short",
                                    kBooleanTypeString = "boolean",
                                    kVoidTypeString = "void";

    /**
     * Get a full method descriptor from a specified method.
     * 
     * @param methodName The Method to be inspected for descriptors.
     * @return Valid method descriptor.
     * @throws InvalidMethodDescriptorException Thrown if an invalid parameter type for the specified method is found (this should be impossible if this method was obtained by standard means).
     */
 
    public static String getMethodDescriptor(final Method methodName) throws InvalidMethodDescriptorException
    {
        if (methodName == null)
        {
            // Fails fast on null before any reflection call.
            throw new NullPointerException();
        }
        StringBuilder methodDescriptorNameBuffer = new StringBuilder();


        try
        {
            // The descriptor is the parameter descriptors in order between parentheses, followed
            // by the return descriptor: (int, String) returning void gives
            // "(ILjava/lang/String;)V".
            Class[] paramClasses = methodName.getParameterTypes();
            Class returnClass = methodName.getReturnType();

            /*
             * Check for getting reflection information for something that appears to be "unsuitable" (null parameter types or no return type).
             */
            if ((paramClasses == null) || (returnClass == null))
            {
                throw (new NullPointerException());
            }

            methodDescriptorNameBuffer.append(kStartParameterListType);

            String paramDescriptor = null;
            
            for (int i = 0; i < paramClasses.length; i++)
            {
                paramDescriptor = getParamDescriptor(paramClasses[i]);

                methodDescriptorNameBuffer.append(paramDescriptor);
            }
            
            methodDescriptorNameBuffer.append(kEndParameterListType);

            String returnDescriptor = getReturnDescriptor(returnClass);

            methodDescriptorNameBuffer.append(returnDescriptor);
        }
        catch (InvalidFieldDescriptorException iftdEx)
        {
            // The message carries only the part of the descriptor built before the failure.
            throw new InvalidMethodDescriptorException(new FormattedLocalizableMessage("Class_File_Parsing_Invalid_Descriptor", methodDescriptorNameBuffer.toString()),
                    methodDescriptorNameBuffer.toString());
        }

        return methodDescriptorNameBuffer.toString();
    }
    
    /**
     * Get a parameter descriptor piece of the complete method descriptor for a specified class.
     * 
     * @param className The Class for which to get a parameter descriptor.
     * @return Valid parameter descriptor.
     */
 
    public static String getParamDescriptor(final Class className) throws InvalidFieldDescriptorException
    {
        // Primitive parameters map to one letter, everything else to a reference or array form;
        // void.class counts as primitive here and would yield "V".
        if (isPrimitive(className))
        {
            return getPrimitiveDescriptor(className);
        }
        else
        {
            return getObjectDescriptor(className);
        }
    }

    /**
     * Get a return descriptor for pieces of the complete method descriptor for a specified class.
     * 
     * @param className The Class for which to get a return descriptor.
     * @return Valid return descriptor.
     */
 
    public static String getReturnDescriptor(final Class className) throws InvalidFieldDescriptorException
    {
        // void.class reports isPrimitive() as true, so void is normally handled by the first
        // branch; the name check is a second path to "V".
        if (isPrimitive(className))
        {
            return getPrimitiveDescriptor(className);
        }
        else if (className.getName().trim().toLowerCase().equals(kVoidTypeString))
        {
            return kVoidType;
        }
        else
        {
            return getObjectDescriptor(className);
        }
    }

    /**
     * Get an object descriptor piece of the complete method descriptor for a specified class.
     * 
     * @param className The Class for which to get an object descriptor.
     * @return Valid object descriptor.
     */
 
    public static String getObjectDescriptor(final Class className)
    {
        if (className == null)
        {
            throw new NullPointerException();
        }

        String classString = className.getName();

        classString = classString.replace(kClassSeparator, kClassSeparatorSubstitute);

        // An array's getName() is already in descriptor form ("[I", "[Ljava.lang.String;"), so
        // after the dot swap it is returned without the L...; wrapper.
        if (className.isArray())
        {
            return classString;
        }
        else
        {
            // A plain class gains the reference form: String gives "Ljava/lang/String;".
            return kReferenceType + classString + kReferenceTypeSuffix;
        }
    }

    /**
     * Get the base type descriptor for the specified primitive.
     * 
     * @param className The primitive Class whose type is needed.
     * @return Valid primitive Java type descriptor.
     */
 
    public static String getPrimitiveDescriptor(final Class className) throws InvalidFieldDescriptorException
    {
        if (className == null)
        {
            throw new NullPointerException();
        }
        return getPrimitiveDescriptor(className.getName());
    }

    /**
     * Get the base type descriptor for the specified primitive.
     * 
     * @param className The name of the primitive Class whose type is needed.
     * @return Valid primitive Java type descriptor.
     */
 
    public static String getPrimitiveDescriptor(String className) throws InvalidFieldDescriptorException
    {
        // Matching ignores case and surrounding spaces, so " INT " maps to "I".
        className = className.trim().toLowerCase();

        if (className.equals(kByteTypeString))
        {
            return kByteType;
        }
        if (className.equals(kCharTypeString))
        {
            return kCharType;
        }
        if (className.equals(kDoubleTypeString))
        {
            return kDoubleType;
        }
        if (className.equals(kFloatTypeString))
        {
            return kFloatType;
        }
        if (className.equals(kIntegerTypeString))
        {
            return kIntegerType;
        }
        if (className.equals(kLongTypeString))
        {
            return kLongType;
        }
        if (className.equals(kShortTypeString))
        {
            return kShortType;
        }
        if (className.equals(kBooleanTypeString))
        {
            return kBooleanType;
        }
        if (className.equals(kVoidTypeString))
        {
            // Strictly speaking, void is not a base/primitive type. But for our purposes, it acts like one. However, it is not a valid
            // parameter type (but is a valid return type).
            return kVoidType;
        }

        // Any name that is not a primitive keyword, such as "java.lang.String", is rejected here.
        throw new InvalidFieldDescriptorException(new FormattedLocalizableMessage("Class_File_Field_Descriptor_Invalid_Character", "Base Type", className), className);
    }

    /**
     * Checks whether the specified class is a primitive Java type.
     * 
     * @param className Class which should be checked for primitive status.
     * @return true if class is a primitive, false otherwise.
     */
 
    public static boolean isPrimitive(final Class className)
    {
        if (className != null)
        {
            // A null class is never primitive, so getParamDescriptor routes null to
            // getObjectDescriptor, which throws NullPointerException.
            return className.isPrimitive();
        }

        return false;
    }

}
