package com.dorratra.util.classfile.java;

import com.dorratra.util.HashCodeUtils;
import com.dorratra.util.classfile.IFieldName;
import com.dorratra.util.classfile.ISlotSignature;
import com.dorratra.util.classfile.InvalidFieldDescriptorException;
import com.dorratra.util.classfile.InvalidFieldNameException;
import com.dorratra.util.classfile.InvalidIdentifierException;
import com.dorratra.util.text.FormattedLocalizableMessage;

/**
 * Java specific implementation of an IFieldName used to encapsulate the
 * name of a Java field. A FieldName is immutable.</p>
 * 
 */

public final class FieldName implements IFieldName
{
	/**
	 * The name/descriptor components.
	 */
	private final String fFieldName;
	/**
	 * May be null when the field was named without a descriptor.
	 */
	private final ClassFileFieldDescriptor fFieldDescriptor;

	/**
	 * Private ctor; use the factory methods.
	 * 
	 * @param fieldName
	 *           A field name.
	 * @param fieldDescriptor
	 *           A field descriptor, or null.
	 */
	private FieldName(final String fieldName, final ClassFileFieldDescriptor fieldDescriptor)
	{
		fFieldName = fieldName;
		fFieldDescriptor = fieldDescriptor;
	}

	public boolean hasSignature()
	{
		if (getSignature() != null)
		{
			return (true);
		}
		return (false);
	}

	public ISlotSignature getSignature()
	{
		return (fFieldDescriptor);
	}

	/**
	 * Return the field name.
	 * 
	 * @return
	 *         The field name (as passed into the field name
	 *         constructors).
	 */
	public String getNameString()
	{
		return (fFieldName);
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
		 * Only the field name is printed; the descriptor is left out.
		 */
		return (getNameString());
	}

	/**
	 * Is that the same (or have the same identity)?
	 */
	public boolean equals(Object obj)
	{
		/*
		 * Equal when the names match and both have no descriptor or equal
		 * descriptors.
		 */
		if (obj instanceof FieldName)
		{
			FieldName typed = (FieldName) obj;

			// A name with a descriptor never equals the same name without one; the hasSignature()
			// check comes first so getSignature() is only called when it is non-null.
			if ((getNameString().equals(typed.getNameString()) && (hasSignature() == typed.hasSignature()) && (!hasSignature() || getSignature().equals(typed.getSignature()))))
			{
				return (true);
			}

			return (false);
		}

		return (false);
	}

	/**
	 * Needed since we defined equals().
	 */
	public int hashCode()
	{
		int result = 17;

		result = HashCodeUtils.accumulateHashCode(result, fFieldName);
		// The descriptor is part of the hash, matching equals(), so "x" with and without a
		// descriptor usually hash differently.
		result = HashCodeUtils.accumulateHashCode(result, fFieldDescriptor);

		return (result);
	}

	/**
	 * FieldName factory.
	 * 
	 * @param name
	 *           The field name.
	 * @return
	 *         A FieldName instance with the specified name.
	 * @exception InvalidFieldNameException
	 *               Thrown when a malformed field name is passed in.
	 */
	public static FieldName getFieldName(final String name) throws InvalidFieldDescriptorException, InvalidFieldNameException
	{
		return (getFieldName(name, null));
	}
	
	public static FieldName getFieldName(final String name, final ClassFileFieldDescriptor descriptor) throws InvalidFieldDescriptorException, InvalidFieldNameException
	{
		/*
		 * Validate the name string as a simple Java identifier.
		 */
		try
		{
			// The name must pass as a simple Java identifier; a qualified name such as "a.b" is
			// expected to fail here.
			ClassFileValidationUtilities.validateSimpleJavaIdentifier(name);
		}
		catch (InvalidIdentifierException ex)
		{
			// The identifier error is rethrown as a field-name error that carries the rejected
			// name.
			throw new InvalidFieldNameException(new FormattedLocalizableMessage("Class_File_Invalid_Field_Name", name), name);
		}

		// The descriptor is stored as given and is not checked here; null means no descriptor.
		return (new FieldName(name, descriptor));
	}
}
