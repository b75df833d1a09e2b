package com.dorratra.util.classfile.java;

import com.dorratra.util.classfile.IMethodName;
import com.dorratra.util.classfile.IMethodSignature;
import com.dorratra.util.classfile.InvalidIdentifierException;
import com.dorratra.util.classfile.InvalidMethodDescriptorException;
import com.dorratra.util.classfile.InvalidMethodNameException;
import com.dorratra.util.text.FormattedLocalizableMessage;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Java specific implementation of an IMethodName used to encapsulate the
 * name of a Java method. A MethodName is immutable.
 * 
 */
public final class MethodName implements IMethodName
{
    /**
     * The name/descriptor components.
     */
    private final String                fMethodName;
    /**
     * May be null when no descriptor was given or required.
     */
    private final ClassFileMethodDescriptor fMethodDescriptor;

    /**
     * Private ctor; use the factory methods.
     * 
     * @param methodName
     *               A method name.
     * @param methodDescriptor
     *               A method descriptor, or null.
     */
    private MethodName(final String methodName, final ClassFileMethodDescriptor methodDescriptor)
    {
        // No need to copy a method name string - strings are immutable.
        fMethodName = methodName;
        fMethodDescriptor = methodDescriptor;
    }

    /**
     * Return the method name (without descriptor).
     * 
     * @return
     *         The method name (as passed into the method name
     *         constructors).
     */
    public String getMethodName()
    {
        return (fMethodName);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dorratra.util.classfile.NamedEntity#getNameString()
     */
    public String getNameString()
    {
        return (getMethodName());
    }

    /**
     * Indicates whether a descriptor has been specified.
     * 
     * @return true if it has a descriptor
     */
    public boolean hasMethodDescriptor()
    {
        if (getMethodDescriptor() != null)
        {
            return (true);
        }
        return (false);
    }

    /**
     * Return the method descriptor name.
     * 
     * @return
     *         The method descriptor (as passed into the method name
     *         constructors).
     */
    public ClassFileMethodDescriptor getMethodDescriptor()
    {
        return (fMethodDescriptor);
    }

    public boolean hasSignature()
    {
        return (hasMethodDescriptor());
    }
    
    public IMethodSignature getSignature()
    {
        return (getMethodDescriptor());
    }
    
    public String getNameAndSignatureString()
    {
        if (fMethodDescriptor != null)
        {
            // The name and descriptor are joined with no separator, e.g. "m" and "(I)V" give
            // "m(I)V".
            return (fMethodName + fMethodDescriptor.toString());
        }

        return (fMethodName);
    }

    //--------------------------------------------------
    // Object methods
    //--------------------------------------------------
    /**
     * Return the string representation of this instance.
     */
    public String toString()
    {
        /*
         * We things that are exactly the same to be both "equal" and having
         * matching strings.
         */
        return (getNameAndSignatureString());
    }

    /**
     * Is that the same (or have the same identity)?
     */
    public boolean equals(Object obj)
    {
        /*
         * We things that are exactly the same to be both "equal" and having
         * matching strings.
         */
        if (obj instanceof MethodName)
        {
            MethodName typed = (MethodName) obj;

            // Equality runs through toString(), so the name together with any descriptor decides
            // it; "m" and "m()V" differ.
            return (toString().equals(typed.toString()));
        }

        return (false);
    }

    /**
     * Needed since we defined equals().
     */
    public int hashCode()
    {
        // Hashes the same string equals() compares, keeping the two consistent.
        return (toString().hashCode());
    }

    /**
     * MethodName factory (without descriptor).
     * 
     * @param name
     *               The method name.
     * @return
     *         A MethodName instance with the specified name
     *         (and descriptor, if one was specified).
     * @exception InvalidMethodNameException
     *               Thrown when a malformed method
     *               name is passed in.
     */
    public static MethodName getMethodName(final String name) throws InvalidMethodDescriptorException, InvalidMethodNameException
    {
        return (parseMethodName(name, false));
    }
    
    /**
     * Generates a MethodName from a reflection Method instance.
     * 
     * @param method - Method for which a MethodName should be generated.
     * @param addDescriptor - true if the descriptor for the specified method is also needed, false otherwise.
     * @return MethodName representing the specified Method instance.
     * @throws InvalidMethodNameException
     *            Thrown if the name of the specified method is invalid.
     * @throws InvalidMethodDescriptorException
     *            Thrown if an invalid parameter type for the specified method is found (this should be impossible if this method was obtained by standard means).
     */
    public static MethodName getMethodName(final Method method, final boolean addDescriptor) throws InvalidMethodDescriptorException, InvalidMethodNameException
    {
        // A null method throws NullPointerException here.
        String methodName = method.getName();
        
        try
        {
            // The name is checked the same way as parsed names, for regular or special method
            // names.
            ClassFileValidationUtilities.validateRegularOrSpecialJavaMethodName(methodName);
        }
        catch (InvalidIdentifierException ex)
        {
            throw new InvalidMethodNameException(new FormattedLocalizableMessage("Class_File_Invalid_Method_Name", methodName), methodName);
        }

        ClassFileMethodDescriptor descriptor = null;
        
        if (addDescriptor)
        {
            // Reflection types are turned into a descriptor string, which is then parsed the usual
            // way.
            String methodDescriptor = MethodDescriptorUtilities.getMethodDescriptor(method);
            
            if (methodDescriptor != null)
            {
                descriptor = new ClassFileMethodDescriptor(methodDescriptor);
            }
        }

        return (new MethodName(methodName, descriptor));
    }
    
    /**
     * Checks whether a specified Method is a protected method.
     * 
     * @param method Method to check for protection level.
     * @return true if protected, false otherwise.
     */
    public static boolean isProtected(final Method method)
    {
        return Modifier.isProtected(method.getModifiers());
    }
    
    /**
     * MethodName factory (with descriptor).
     * 
     * @param name
     *            The method name.
     * @return
     *         A MethodName instance with the specified name
     *         (and descriptor, if one was specified).
     * @exception InvalidMethodNameException
     *                Thrown when a malformed method name is
     *                passed in.
     * @exception InvalidMethodDescriptorException
     *                Thrown when a malformed method
     *                descriptor is passed in.
     */
    
    public static MethodName getMethodNameWithDescriptor(final String name) throws InvalidMethodDescriptorException, InvalidMethodNameException
    {
        return (parseMethodName(name, true));
    }
    
    private static MethodName parseMethodName(final String name, final boolean descriptorIsRequired) throws InvalidMethodDescriptorException, InvalidMethodNameException
    {
        String methodName = name;
        // Stays null when the input has no '(', so no descriptor is built unless one is required.
        String methodDescriptor = null;

        // parse the methodName from the descriptor.
        int separator = name.indexOf('(');

        if (separator != -1)
        {
            methodName = name.substring(0, separator);
            methodDescriptor = name.substring(separator);
        }

        /*
         * Run the method name past the validator before constructing the
         * MethodName.
         */
        try
        {
            // Only the part before '(' is checked, but the error below reports the whole input.
            ClassFileValidationUtilities.validateRegularOrSpecialJavaMethodName(methodName);
        }
        catch (InvalidIdentifierException ex)
        {
            throw new InvalidMethodNameException(new FormattedLocalizableMessage("Class_File_Invalid_Method_Name", name), name);
        }

        ClassFileMethodDescriptor descriptor = null;

        // When a descriptor is required but absent, null is passed on and
        // ClassFileMethodDescriptor decides how to handle it.
        if ((descriptorIsRequired == true) || (methodDescriptor != null))
        {
            descriptor = new ClassFileMethodDescriptor(methodDescriptor);
        }

        return (new MethodName(methodName, descriptor));
    }
}
