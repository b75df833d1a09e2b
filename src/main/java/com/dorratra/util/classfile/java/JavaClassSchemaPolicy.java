/*
 * Turns name strings into Java class-file name objects through a single shared instance, with each
 * getter handing off to the ClassName, PackageName, PackagePrefix, descriptor or MethodName
 * factories. Container lookups ignore their argument and return the one default container name or
 * prefix. Fully qualified field and method names turn dots into slashes and are split at the last
 * slash: the left part is parsed as a ClassName and the right part as the member name. Method
 * strings are first cut at the first '(' so the descriptor stays attached to the method part.
 */
package com.dorratra.util.classfile.java;

import com.dorratra.util.classfile.FullyQualifiedFieldName;
import com.dorratra.util.classfile.FullyQualifiedMethodName;
import com.dorratra.util.classfile.IClassName;
import com.dorratra.util.classfile.IClassSchemaPolicy;
import com.dorratra.util.classfile.IContainerName;
import com.dorratra.util.classfile.IContainerPrefix;
import com.dorratra.util.classfile.IMethodName;
import com.dorratra.util.classfile.IMethodSignature;
import com.dorratra.util.classfile.IPackageName;
import com.dorratra.util.classfile.IPackagePrefix;
import com.dorratra.util.classfile.ISlotSignature;
import com.dorratra.util.classfile.InvalidClassNameException;
import com.dorratra.util.classfile.InvalidContainerNameException;
import com.dorratra.util.classfile.InvalidFieldDescriptorException;
import com.dorratra.util.classfile.InvalidFieldNameException;
import com.dorratra.util.classfile.InvalidMethodDescriptorException;
import com.dorratra.util.classfile.InvalidMethodNameException;
import com.dorratra.util.classfile.InvalidPackageNameException;

/**
 * A default constructor of Java-ish classes.
 * 
 */
public class JavaClassSchemaPolicy implements IClassSchemaPolicy
{
	/**
	 * The singleton!
	 */
	private static final IClassSchemaPolicy sSingleton = new JavaClassSchemaPolicy();

	/**
	 * This prevents public instantiation.
	 */
	private JavaClassSchemaPolicy()
	{
	}

	/**
	 * Class factory.
	 * 
	 * @return
	 *         a JavaClassSchemaPolicy instance.
	 */
	public static IClassSchemaPolicy getJavaClassSchemaPolicy()
	{
		return (sSingleton);
	}

	/* (non-Javadoc)
	 * @see com.dorratra.util.classfile.IClassSchemaPolicy#getContainerName(java.lang.String)
	 */
	public IContainerName getContainerName(final String containerName) throws InvalidContainerNameException
	{
		// The argument is never read, so any string, including null or a malformed one, yields the
		// same default container name and nothing is thrown.
		return (ContainerName.getDefaultContainerName());
	}
	
	/* (non-Javadoc)
	 * @see com.dorratra.util.classfile.IClassSchemaPolicy#getContainerPrefix(java.lang.String)
	 */
	public IContainerPrefix getContainerPrefix(final String prefix) throws InvalidContainerNameException
	{
		// As with container names, the prefix string is ignored and the shared do-nothing prefix
		// is returned.
		return (ContainerPrefix.getDefaultContainerPrefix());
	}
	
	public IClassName getClassName(final String className) throws InvalidClassNameException
	{
		return (ClassName.getClassName(className));
	}

	public IPackageName getPackageName(final String packageName) throws InvalidPackageNameException
	{
		return (PackageName.getPackageName(packageName));
	}

	public IPackageName getNonDefaultPackageName(final String packageName) throws InvalidPackageNameException
	{
		return (PackageName.getNonDefaultPackageName(packageName));
	}

	
	/* (non-Javadoc)
	 * @see com.dorratra.util.classfile.IClassSchemaPolicy#getPackagePrefix(java.lang.String)
	 */
	public IPackagePrefix getPackagePrefix(final String prefix) throws InvalidPackageNameException
	{
		return (PackagePrefix.getPackagePrefix(prefix));
	}
	
	/* (non-Javadoc)
	 * @see com.dorratra.util.classfile.IClassSchemaPolicy#getVoidSlotSignature()
	 */
	public ISlotSignature getVoidSlotSignature()
	{
		return (ClassFileFieldDescriptor.getVoidDescriptor());
	}

	public ISlotSignature getSlotSignature(final String descriptor) throws InvalidFieldDescriptorException
	{
		return (ClassFileFieldDescriptor.getFieldDescriptor(descriptor));
	}
	
	/* (non-Javadoc)
	 * @see com.dorratra.util.classfile.IClassSchemaPolicy#getMethodSignature()
	 */
	public IMethodSignature getMethodSignature()
	{
		// Unlike the shared container and policy objects, every call builds a new descriptor
		// instance.
		return (new ClassFileMethodDescriptor());
	}
	
	public IMethodSignature getMethodSignature(final String methodDescriptor) throws InvalidMethodDescriptorException
	{
		return (new ClassFileMethodDescriptor(methodDescriptor));
	}

	public IMethodName getMethodName(final String name) throws InvalidMethodDescriptorException, InvalidMethodNameException
	{
		return (MethodName.getMethodName(name));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dorratra.util.classfile.IClassSchemaPolicy#getMethodNameWithDescriptor(java
	 * .lang.String)
	 */
	public IMethodName getMethodNameWithDescriptor(final String name) throws InvalidMethodDescriptorException, InvalidMethodNameException
	{
		return (MethodName.getMethodNameWithDescriptor(name));
	}

	/**
	 * @see com.dorratra.util.classfile.IClassSchemaPolicy#getFullyQualifiedFieldName(java.lang.String)
	 */
	public FullyQualifiedFieldName getFullyQualifiedFieldName(final String name) throws InvalidClassNameException, InvalidFieldNameException,
			InvalidFieldDescriptorException
	{
		// Passing a null descriptor gives a FieldName with no signature. Such a name equals only
		// other descriptor-less names with the same text.
		return (getFullyQualifiedFieldNameWithDescriptor(name, null));
	}

	/**
	 * @see com.dorratra.util.classfile.IClassSchemaPolicy#getFullyQualifiedFieldNameWithDescriptor(java.lang.String, ISlotSignature)
	 */
	public FullyQualifiedFieldName getFullyQualifiedFieldNameWithDescriptor(final String name, final ISlotSignature descriptor)
			throws InvalidClassNameException, InvalidFieldNameException, InvalidFieldDescriptorException
	{
		/*
		 * In some circumstances null can be passed in. This is OK - we just turn it into the empty string.
		 */
		String normalizedName = ((name == null) ? "" : name.replace('.', '/'));
		// Example: "java.lang.String.value" becomes "java/lang/String/value" and splits into class
		// "java/lang/String" and field "value". With no slash at all the class part stays "",
		// which ClassName.getClassName rejects with InvalidClassNameException.
		String className = "";
		String fieldName = normalizedName;
		
		int separatorIndex = normalizedName.lastIndexOf('/');
		
		if (separatorIndex != -1)
		{
			className = normalizedName.substring(0, separatorIndex);
			fieldName = normalizedName.substring(separatorIndex + 1);
		}
		
		ClassName cls = ClassName.getClassName(className);
		// The descriptor must be null or a ClassFileFieldDescriptor; any other ISlotSignature
		// implementation fails this cast with ClassCastException.
		FieldName field = FieldName.getFieldName(fieldName, (ClassFileFieldDescriptor)descriptor);
		
		return (new FullyQualifiedFieldName(cls, field));
	}

	/**
	 * @see com.dorratra.util.classfile.IClassSchemaPolicy#getFullyQualifiedMethodName(java.lang.String)
	 */
	public FullyQualifiedMethodName getFullyQualifiedMethodName(final String name) throws InvalidClassNameException, InvalidMethodNameException,
			InvalidMethodDescriptorException
	{
		// A null name becomes "" here, so parseMethodName can call indexOf on it without a null
		// check.
		return (parseMethodName((name ==null) ? "" : name, false));
	}

	/**
	 * @see com.dorratra.util.classfile.IClassSchemaPolicy#getFullyQualifiedMethodNameWithDescriptor(java.lang.String)
	 */
	public FullyQualifiedMethodName getFullyQualifiedMethodNameWithDescriptor(final String name) throws InvalidClassNameException, InvalidMethodNameException,
			InvalidMethodDescriptorException
	{
		return (parseMethodName((name ==null) ? "" : name, true));
	}
	
	private static FullyQualifiedMethodName parseMethodName(final String name, final boolean descriptorIsRequired) throws InvalidClassNameException, InvalidMethodNameException, InvalidMethodDescriptorException
	{
		String fullyQualifiedMethodName = name;
		String methodDescriptor = "";

		// The descriptor is split off before dots are replaced, so only the class and method part
		// is rewritten. Example: "a.B.m(Ljava/lang/String;)V" gives the name "a.B.m" and the
		// descriptor "(Ljava/lang/String;)V", left exactly as written.
		int separatorIndex = name.indexOf('(');
	
		if (separatorIndex != -1)
		{
			fullyQualifiedMethodName = name.substring(0, separatorIndex);
			methodDescriptor = name.substring(separatorIndex);
		}
	
		String normalizedName = ((fullyQualifiedMethodName == null) ? "" : fullyQualifiedMethodName.replace('.', '/'));
		String className = "";
		String methodName = normalizedName;
		
		// Example: "a/B/m" splits into class "a/B" and method "m". A name without a slash leaves
		// the class part empty, and ClassName.getClassName rejects it.
		separatorIndex = normalizedName.lastIndexOf('/');
		
		if (separatorIndex != -1)
		{
			className = normalizedName.substring(0, separatorIndex);
			methodName = normalizedName.substring(separatorIndex + 1);
		}
	
		ClassName cls = ClassName.getClassName(className);
		MethodName method = null;
		
		// The descriptor is joined back onto the bare method name, so MethodName re-splits it at
		// '(' and validates the name on its own. In the required form, MethodName builds a
		// descriptor even when no '(' was given; otherwise it builds one only when '(' appears.
		if (descriptorIsRequired == true)
		{
			method = MethodName.getMethodNameWithDescriptor(methodName + methodDescriptor);
		}
		else
		{
			method = MethodName.getMethodName(methodName + methodDescriptor);
		}
		
		return (new FullyQualifiedMethodName(cls, method));
	}

	/**
	 * @see com.dorratra.util.classfile.IClassSchemaPolicy#getPatternMatchingFriendlyName(java.lang.String)
	 */
	public String getPatternMatchingFriendlyName(final String name)
	{
		// Unlike the other methods, a null name is not normalized here and throws
		// NullPointerException. Example: " a.b.C " becomes "a/b/C", with the surrounding spaces
		// trimmed after the dots are replaced.
		return (name.replace('.', '/').trim());
	}
}
