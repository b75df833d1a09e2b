/*
 * Parses and classifies single JVM type descriptors such as "I", "[[J" or "Ljava/lang/String;".
 * getFieldDescriptor, or the package constructors when a method descriptor parses its parts,
 * drives loadFromTokenizer. That method calls the recursive parseSingleElement to pull one element
 * off a shared StringTokenizer, interns the result, caches whether it is a reference, and then
 * checks array depth and class-name shape. Because stored descriptors are interned and the type
 * constants are string literals, the type tests and equals compare with ==. Two static Hashtables,
 * filled in the static block, map each one-character code to an int for the switch and to a
 * source-form name for getSignatureString.
 */
package com.dorratra.util.classfile.java;

import com.dorratra.util.StringUtils;
import com.dorratra.util.classfile.ISlotSignature;
import com.dorratra.util.classfile.InvalidClassNameException;
import com.dorratra.util.classfile.InvalidFieldDescriptorException;
import com.dorratra.util.text.FormattedLocalizableMessage;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class ClassFileFieldDescriptor implements ISlotSignature
{
	/**
	 * validateFieldDescriptor rejects array descriptors with more leading '[' than this: 255
	 * brackets pass, 256 throw.
	 */
	public static final int kMaximumAllowableJavaArrayDimensionality = 255;

	// Primitive types are encoded as one character types.
	// Enumerate all of them.
	public static final String kByteType = "B";
	public static final String kCharType = "C";
	public static final String kDoubleType = "D";
	public static final String kFloatType = "F";
	public static final String kIntegerType = "I";
	public static final String kLongType = "J";
	public static final String kShortType = "S";
	public static final String kBooleanType = "Z";

	
	// Any reference
	public static final String kReferenceType = "L";
	public static final String kReferenceTypeSuffix = ";";
	public static final String kArrayType = "[";

	public static final String kStringParameterType = "Ljava/lang/String;";
	public static final String kObjectParameterType = "Ljava/lang/Object;";

	public static final String kVoidType = "V";
	public static final String kEndParameterListType = ")";
	
	/**
	 * Delimiter set for parsing parameters. Because the tokenizer returns delimiters, each listed
	 * character comes back as its own one-character token. ')' is included so the end of a
	 * parameter list is seen, and 'V' is absent because void is rejected as a parameter.
	 */
	private static final String kInternalTypeList_ = "" + kByteType + kCharType + kDoubleType + kFloatType
			+ kIntegerType + kLongType + kReferenceType + kShortType + kBooleanType + kArrayType
			+ kEndParameterListType;

	/**
	 * Delimiter set for a return type. 'V' is added and ')' dropped, so a ')' reaching
	 * parseSingleElement in return mode matches no case and is rejected as an invalid character.
	 */
	private static final String kReturnTypeList_ = "" + kByteType + kCharType + kDoubleType + kFloatType
			+ kIntegerType + kLongType + kReferenceType + kShortType + kBooleanType + kArrayType + kVoidType;

	/**
	 * Distinct switch labels for parseSingleElement. lookupCode returns -1 for anything not in the
	 * table, and that falls to the default case.
	 */
	private static final int kByteTypeCode_ = 10;
	private static final int kCharTypeCode_ = 11;
	private static final int kDoubleTypeCode_ = 12;
	private static final int kFloatTypeCode_ = 13;
	private static final int kIntegerTypeCode_ = 14;
	private static final int kLongTypeCode_ = 15;
	private static final int kReferenceTypeCode_ = 16;
	private static final int kReferenceTypeSuffixCode_ = 17;
	private static final int kShortTypeCode_ = 18;
	private static final int kBooleanTypeCode_ = 19;
	private static final int kArrayTypeCode_ = 20;
	private static final int kVoidTypeCode_ = 21;
	private static final int kEndParameterListTypeCode_ = 22;
	
	/**
	 * Source-form names that lookupString returns for getSignatureString; for example "J" becomes
	 * "long".
	 */
	private static final String kByteTypeString_ = "byte";
	private static final String kCharTypeString_ = "char";
	private static final String kDoubleTypeString_ = "double";
	private static final String kFloatTypeString_ = "float";
	private static final String kIntegerTypeString_ = "int";
	private static final String kLongTypeString_ = "long";
	private static final String kReferenceTypeString_ = "java.lang.Object";
	private static final String kShortTypeString_ = "short";
	private static final String kBooleanTypeString_ = "boolean";
	private static final String kArrayTypeString_ = "[]";
	private static final String kVoidTypeString_ = "void";
	
	/**
	 * Runs once when the class loads, so both tables exist before any factory or constructor calls
	 * lookupCode or lookupString.
	 */
	static
	{
		buildTypeCodeTable();
		buildTypeStringTable();
	}

	private static void buildTypeCodeTable()
	{		
		fLookupTypeCodeTable_ = new Hashtable();
		fLookupTypeCodeTable_.put(kByteType, Integer.valueOf(kByteTypeCode_));
		fLookupTypeCodeTable_.put(kCharType, Integer.valueOf(kCharTypeCode_));
		fLookupTypeCodeTable_.put(kDoubleType, Integer.valueOf(kDoubleTypeCode_));
		fLookupTypeCodeTable_.put(kFloatType, Integer.valueOf(kFloatTypeCode_));
		fLookupTypeCodeTable_.put(kIntegerType, Integer.valueOf(kIntegerTypeCode_));
		fLookupTypeCodeTable_.put(kLongType, Integer.valueOf(kLongTypeCode_));
		fLookupTypeCodeTable_.put(kReferenceType, Integer.valueOf(kReferenceTypeCode_));
		// ';' gets a code so parseSingleElement can confirm the token that closes a class name.
		fLookupTypeCodeTable_.put(kReferenceTypeSuffix, Integer.valueOf(kReferenceTypeSuffixCode_));
		fLookupTypeCodeTable_.put(kShortType, Integer.valueOf(kShortTypeCode_));
		fLookupTypeCodeTable_.put(kBooleanType, Integer.valueOf(kBooleanTypeCode_));
		fLookupTypeCodeTable_.put(kArrayType, Integer.valueOf(kArrayTypeCode_));
		fLookupTypeCodeTable_.put(kVoidType, Integer.valueOf(kVoidTypeCode_));
		fLookupTypeCodeTable_.put(kEndParameterListType, Integer.valueOf(kEndParameterListTypeCode_));
	}

	/**
	 * ')' and ';' have no entry here, so lookupString returns null for them.
	 */
	private static void buildTypeStringTable()
	{		
		fLookupTypeStringTable_ = new Hashtable();
		fLookupTypeStringTable_.put(kByteType, kByteTypeString_);
		fLookupTypeStringTable_.put(kCharType, kCharTypeString_);
		fLookupTypeStringTable_.put(kDoubleType, kDoubleTypeString_);
		fLookupTypeStringTable_.put(kFloatType, kFloatTypeString_);
		fLookupTypeStringTable_.put(kIntegerType, kIntegerTypeString_);
		fLookupTypeStringTable_.put(kLongType, kLongTypeString_);
		fLookupTypeStringTable_.put(kReferenceType, kReferenceTypeString_);
		fLookupTypeStringTable_.put(kShortType, kShortTypeString_);
		fLookupTypeStringTable_.put(kBooleanType, kBooleanTypeString_);
		fLookupTypeStringTable_.put(kArrayType, kArrayTypeString_);
		fLookupTypeStringTable_.put(kVoidType, kVoidTypeString_);
	}

	/**
	 * Maps one token to its type code. It returns -1 for a token that is unknown or longer than
	 * one character, such as "Q" or "java/lang/String".
	 */
	private static int lookupCode(String value)
	{
		Integer result = (Integer) fLookupTypeCodeTable_.get(value);
		if (result != null)
		{
			return result.intValue();
		} else
		{
			return -1;
		}
	}

	/**
	 * Returns null for tokens that have no source-form name.
	 */
	private static String lookupString(String value)
	{
		return (String) fLookupTypeStringTable_.get(value);
	}
		
	/**
	 * Builds a fresh "V" descriptor on each call; it still equals any other void descriptor
	 * because the string is interned.
	 */
	public static ClassFileFieldDescriptor getVoidDescriptor()
	{
		return new ClassFileFieldDescriptor(kVoidType);
	}
	
	/**
	 * These have no initializers because static initializers run in textual order. An initializer
	 * on these declarations would run after the static block above and replace the tables it
	 * filled.
	 */
	private static Hashtable fLookupTypeCodeTable_;
	private static Hashtable fLookupTypeStringTable_;
	
	/**
	 * The tokenizer starts with no delimiters but is told to return them. parseSingleElement swaps
	 * in its own delimiter set on every nextToken call, and the return-delimiters flag is what
	 * makes each type character a separate token. An empty string, or one starting with ')',
	 * yields no element and is reported as invalid here; a malformed element throws from the parse
	 * itself.
	 */
	public static ClassFileFieldDescriptor getFieldDescriptor(String descriptor)
		throws InvalidFieldDescriptorException
	{
		// Create a field descriptor
		StringTokenizer tokenizer = new StringTokenizer(descriptor, "", true);
		ClassFileFieldDescriptor desc = new ClassFileFieldDescriptor(tokenizer);
		if (desc.isValid() == false)
		{
			throw new InvalidFieldDescriptorException(
				new FormattedLocalizableMessage("Class_File_Field_Descriptor_Invalid_Character", descriptor, kEndParameterListType),
				descriptor
			);
		}
		return desc;
	}
	
	public boolean isValid()
	{
		return fIsValid_;
	}
	
	/**
	 * Used for descriptors built directly from a known string such as "V". There is no parsing or
	 * validation; interning keeps the identity comparisons working.
	 */
	protected ClassFileFieldDescriptor(String fieldDescriptor)
	{
		fFieldDescriptor_ = (fieldDescriptor == null) ? null : fieldDescriptor.intern();
		fIsObject_ = calculateIsObject();
		fIsValid_ = true;
	}
	
	protected ClassFileFieldDescriptor()
	{
		fIsValid_ = true;
	}
	
	ClassFileFieldDescriptor(StringTokenizer tokenizer)
		throws InvalidFieldDescriptorException
	{
		this(tokenizer, false);
	}

	/**
	 * Valid is false only when the tokenizer was empty, or when it gave ')' in parameter mode.
	 * ClassFileMethodDescriptor uses this to detect the end of the argument list; every malformed
	 * element throws instead.
	 */
	ClassFileFieldDescriptor(StringTokenizer tokenizer, boolean isReturnValue)
		throws InvalidFieldDescriptorException
	{
		// Set the valid state to be that of loadFromTokenizer()
		fIsValid_ = this.loadFromTokenizer(tokenizer, isReturnValue);
	}
	
	@Override
	public boolean looselyMatches(ISlotSignature candidate)
	{
		// candidate must be a ClassFileFieldDescriptor, or the cast throws ClassCastException. The
		// match is plain string equality, and two null descriptors count as equal.
		ClassFileFieldDescriptor other = (ClassFileFieldDescriptor) candidate;
		return fFieldDescriptor_ == null ? other.fFieldDescriptor_ == null : fFieldDescriptor_.equals(other.fFieldDescriptor_);
	}

	@Override
	public boolean isExactlyObject()
	{
		return fFieldDescriptor_.equals(kObjectParameterType);
	}

	/**
	 * Returns false only when parseSingleElement found no element. Otherwise the descriptor is
	 * interned, its reference flag is cached for isAnyReference, and validateFieldDescriptor
	 * either throws or lets this return true.
	 */
	protected boolean loadFromTokenizer(StringTokenizer tokenizer, boolean isReturnValue)
		throws InvalidFieldDescriptorException
	{
		boolean result = true;
		if (isReturnValue == false)
		{
			fFieldDescriptor_ = parseSingleElement(tokenizer, "", kInternalTypeList_, false);
		} else
		{
			fFieldDescriptor_ = parseSingleElement(tokenizer, "", kReturnTypeList_, true);
		}
		// Reset before the null check so that a parse finding no element never keeps an earlier
		// reference flag.
		fIsObject_ = false;
		if (fFieldDescriptor_ != null)
		{
			// Interning is required because the type tests and equals compare this field with ==
			// against string literals and other instances.
			fFieldDescriptor_ = fFieldDescriptor_.intern();
			// Make sure member variable isObject is in the correct state
			fIsObject_ = calculateIsObject();
		}
		if (fFieldDescriptor_ == null)
		{
			return !result;
		} else
		{
			//validate the field descriptor - throws InvalidFieldDescriptorException if not valid.
			validateFieldDescriptor();
		}
		return result;
	}
	
	private void validateFieldDescriptor() throws InvalidFieldDescriptorException
	{
		// Example "[[Ljava/lang/String;": lastBracket is 1, allBrackets is "[[" (two dimensions),
		// and the element type "Ljava/lang/String;" goes on to the class-name check. Primitive
		// element types need no further check.
		if( this.isArrayReference() )
		{
			int lastBracket = fFieldDescriptor_.lastIndexOf(kArrayType);
			// one bracket per dimension
			String allBrackets = fFieldDescriptor_.substring(0, lastBracket + 1);
			String dimensionType = fFieldDescriptor_.substring(lastBracket + 1);  // the element type, primitive or reference
			if( allBrackets.length() > kMaximumAllowableJavaArrayDimensionality )
			{
				throw new InvalidFieldDescriptorException(new FormattedLocalizableMessage("Class_File_Field_Descriptor_Maximum_Array_Dimensions_Exceeded", fFieldDescriptor_, 
						String.valueOf(kMaximumAllowableJavaArrayDimensionality), String.valueOf(allBrackets.length())), fFieldDescriptor_);
			}
			if( dimensionType.startsWith(kReferenceType) )
			{
				validateReferenceDescriptor( dimensionType );
			}
		}
		else if( this.isNonArrayReference() )
		{
			validateReferenceDescriptor( fFieldDescriptor_ );
		}
	}
	
	/**
	 * Takes either the whole descriptor or an array's element type, while error messages carry the
	 * full descriptor. For "Ljava/lang/String;" the name passed to the class-name validator is
	 * "java/lang/String", and its failure is re-thrown with the same message.
	 */
	private void validateReferenceDescriptor(String descriptor) throws InvalidFieldDescriptorException
	{
		if( !descriptor.startsWith( kReferenceType ) )
		{
			throw new InvalidFieldDescriptorException(new FormattedLocalizableMessage("Class_File_Field_Descriptor_Invalid_Reference_Type_Prefix", fFieldDescriptor_, kReferenceType), fFieldDescriptor_);
		}
		if( !descriptor.endsWith( kReferenceTypeSuffix ) )
		{
			throw new InvalidFieldDescriptorException(new FormattedLocalizableMessage("Class_File_Field_Descriptor_Invalid_Reference_Type_Suffix", fFieldDescriptor_, kReferenceTypeSuffix), fFieldDescriptor_);
		}
		try
		{
			String classReference = descriptor.substring(1, descriptor.length() - 1 );
			ClassFileValidationUtilities.validateFullyQualifiedSlashSeparatedClassName( classReference );
		}
		catch( InvalidClassNameException icne )
		{
			throw new InvalidFieldDescriptorException(icne.ILocalizableException_getLocalizableMessage(), fFieldDescriptor_);
		}
	}
	
	// Returns the descriptor of the next single element (arrays included), or null when there are
	// no more tokens or the end of the parameter list is reached.
	// The recursion is needed because we don't actually know we have an array till we see it.
	private String parseSingleElement(StringTokenizer tokenizer, String prefix, String delimiters, boolean isReturnValue)
		throws InvalidFieldDescriptorException
	{
		// Running out of tokens is an error only partway through an array: "[[" reports the
		// incomplete prefix "[[". With nothing consumed, it just means there is no element.
		if (tokenizer.hasMoreTokens() == false)
		{
			if (prefix.equals("") == false)
			{
				throw new InvalidFieldDescriptorException(
					new FormattedLocalizableMessage("Class_File_Field_Descriptor_Incomplete", prefix), prefix
				);
			} else
			{
				return null;
			}
		}
		// Switches the tokenizer to this mode's delimiter set, which also undoes the ';' set left
		// by an earlier reference element. A run of characters outside the set arrives as one
		// token and fails the lookup.
		String token = tokenizer.nextToken(delimiters);
		int value = lookupCode(token);
		// ')' ends a parameter list. In return mode it is not special and reaches the default
		// case.
		if ((isReturnValue == false) && (value == kEndParameterListTypeCode_))
		{
			if (prefix.equals("") == false)
			{
				throw new InvalidFieldDescriptorException(
					new FormattedLocalizableMessage("Class_File_Field_Descriptor_Incomplete", prefix), prefix
				);
			} else
			{
				return null;
			}
		}
		switch (value)
		{
		case kByteTypeCode_ :
			return prefix + kByteType;
		case kCharTypeCode_ :
			return prefix + kCharType;
		case kDoubleTypeCode_ :
			return prefix + kDoubleType;
		case kFloatTypeCode_ :
			return prefix + kFloatType;
		case kIntegerTypeCode_ :
			return prefix + kIntegerType;
		case kLongTypeCode_ :
			return prefix + kLongType;
		case kReferenceTypeCode_ :
			String classname = null;
			if (tokenizer.hasMoreTokens())
			{
				// With ';' as the only delimiter, the class name is everything up to the next ';',
				// so letters such as 'I' or 'J' inside the name are not read as type codes.
				classname = tokenizer.nextToken(kReferenceTypeSuffix);
			}
			// When ';' follows 'L' directly, as in "L;", the returned delimiter itself arrives as
			// the class name.
			if ((classname == null) || classname.equals("") || classname.equals(kReferenceTypeSuffix))
			{
				throw new InvalidFieldDescriptorException(
						new FormattedLocalizableMessage(
							"Class_File_Field_Descriptor_Missing_Reference_Type_Class_Name",
							prefix + kReferenceType + (classname == null ? "" : classname)
						),
						prefix + kReferenceType + (classname == null ? "" : classname)
				);
			} else
			{
				// Once the name is read, the next token has to be the ';' delimiter. If input ends
				// first, as in "Ljava/lang/String", the suffix error below is thrown.
				if (tokenizer.hasMoreTokens())
				{
					String suffix = tokenizer.nextToken(kReferenceTypeSuffix);
					if (lookupCode(suffix) != kReferenceTypeSuffixCode_)
					{
						throw new InvalidFieldDescriptorException(
							new FormattedLocalizableMessage(
								"Class_File_Field_Descriptor_Invalid_Reference_Type_Suffix",
								prefix + kReferenceType + classname + suffix, kReferenceTypeSuffix
							),
							prefix + kReferenceType + classname + suffix
						);
					}
					else
					{
						// At array depth one, "[Ljava/lang/String;" is rebuilt here as prefix "["
						// plus "L", the name and ";".
						return prefix + kReferenceType + classname + kReferenceTypeSuffix;
					}
				}
				else
				{
					String descriptor = prefix + token + classname;
					throw new InvalidFieldDescriptorException(
						new FormattedLocalizableMessage(
							"Class_File_Field_Descriptor_Invalid_Reference_Type_Suffix", 
							descriptor, kReferenceTypeSuffix
						),
						descriptor
					);					
				}
			}
		case kShortTypeCode_ :
			return prefix + kShortType;
		case kBooleanTypeCode_ :
			return prefix + kBooleanType;
		// Each '[' extends the prefix and recurses, so "[[I" takes three calls and returns "[[I".
		// The depth limit is checked afterwards in validateFieldDescriptor.
		case kArrayTypeCode_ :
			// We are an array type so we add the bracket to the prefix and recall this method
			return parseSingleElement(tokenizer, prefix + kArrayType, delimiters, isReturnValue);
		// Void is accepted only as a bare return type. As a parameter it throws the void-parameter
		// error, and "[V" in return mode throws the void-array error.
		case kVoidTypeCode_ :
			if (isReturnValue != true)
			{
				throw new InvalidFieldDescriptorException(
					new FormattedLocalizableMessage(
						"Class_File_Field_Descriptor_Invalid_Void_Parameter", prefix + token
					),
					prefix + token
				);
			}
			if (prefix.equals("") == false)
			{
				throw new InvalidFieldDescriptorException(
					new FormattedLocalizableMessage(
						"Class_File_Field_Descriptor_Invalid_Void_Array", prefix + token
					),
					prefix + token
				);
			}
			return kVoidType;
		// Reached for unknown tokens, for a lone ';', and for ')' in return mode.
		default :
			throw new InvalidFieldDescriptorException(
				new FormattedLocalizableMessage(
					"Class_File_Field_Descriptor_Invalid_Character", prefix + token, token
				),
				prefix + token
			);
		}
	}
	
	@Override
	public String toString()
	{
		return fFieldDescriptor_;
	}

	// Convert a descriptor like Ljava/lang/Object; into java.lang.Object
	private String formatReferenceDescriptor(String descriptor)
	{
		// remove the L and the ;
		String desc = descriptor.substring(1, descriptor.length() - 1);
		String formatted = StringUtils.replace(desc, "/", ".");
		return formatted;
	}
	
	@Override
	public String getSignatureString()
	{
		// For "[[I" the element type "I" is looked up as "int", then one "[]" is added per
		// bracket, giving "int[][]". A non-array primitive such as "Z" gives "boolean", and "V"
		// gives "void".
		StringBuilder formatted = new StringBuilder(fFieldDescriptor_.length() * 3);
		if (isArrayReference())
		{			
			int lastBracket = fFieldDescriptor_.lastIndexOf(kArrayType);
			// one bracket per dimension
			String allBrackets = fFieldDescriptor_.substring(0, lastBracket + 1);
			String dimensionType = fFieldDescriptor_.substring(lastBracket + 1);  // the element type
			String dimensionTypeString;
			if (dimensionType.startsWith(ClassFileFieldDescriptor.kReferenceType))
			{
				dimensionTypeString = formatReferenceDescriptor(dimensionType);
			} else
			{
				dimensionTypeString = lookupString(dimensionType);
			}			
			formatted.append(dimensionTypeString);
			for (int i = 0; i < allBrackets.length(); i++)
			{
				formatted.append(kArrayTypeString_);
			}
		}
		else if (isNonArrayReference())
		{
			formatted.append(formatReferenceDescriptor(fFieldDescriptor_));
		} else
		{
			formatted.append(lookupString(fFieldDescriptor_));
		}

		return formatted.toString();
	}
	
	// Any reference type (arrays included) is reported as a java.lang.Object reference.
	public String getGenericType()
	{		
		if( isAnyReference() )
		{
			return kObjectParameterType;
		}
		return fFieldDescriptor_;
	}
	
	/**
	 * These identity tests work because stored descriptors are interned, so they share the literal
	 * instances of the type constants.
	 */
	@Override
	public boolean isSInt8()
	{
		if (fFieldDescriptor_ == kByteType)
		{
			return true;
		} else
		{
			return false;
		}
	}
	
	@Override
	public boolean isChar()
	{
		if (fFieldDescriptor_ == kCharType)
		{
			return true;
		} else
		{
			return false;
		}
	}
	
	@Override
	public boolean isDouble()
	{
		if (fFieldDescriptor_ == kDoubleType)
		{
			return true;
		} else
		{
			return false;
		}
	}

	@Override
	public boolean isFloat()
	{
		if (fFieldDescriptor_ == kFloatType)
		{
			return true;
		} else
		{
			return false;
		}
	}

	@Override
	public boolean isSInt32()
	{
		if (fFieldDescriptor_ == kIntegerType)
		{
			return true;
		} else
		{
			return false;
		}
	}

	@Override
	public boolean isSInt64()
	{
		if (fFieldDescriptor_ == kLongType)
		{
			return true;
		} else
		{
			return false;
		}
	}

	@Override
	public boolean isNonArrayReference()
	{
		// True for any descriptor starting with 'L'. Arrays start with '[', so they fall under
		// isArrayReference instead.
		return fFieldDescriptor_.startsWith(kReferenceType);
	}

	@Override
	public boolean isString()
	{
		// Matches only the exact descriptor "Ljava/lang/String;"; an array of strings answers
		// false.
		if (fFieldDescriptor_ == kStringParameterType)
		{
			return true;
		} else
		{
			return false;
		}
	}
	
	/**
	 * Evaluated once when the descriptor is set, and cached in fIsObject_ for isAnyReference.
	 */
	private boolean calculateIsObject()
	{
		if (isNonArrayReference() || isArrayReference())
		{
			return true;
		} else
		{
			return false;
		}
	}
	
	@Override
	public boolean isAnyReference()
	{
		return fIsObject_;
	}
	
	@Override
	public boolean isSInt16()
	{
		if (fFieldDescriptor_ == kShortType)
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * The type table has no unsigned codes, so all four unsigned tests answer false; 'C' is
	 * reported only through isChar.
	 */
	@Override
	public boolean isUInt8()
	{
		return false;
	}

	@Override
	public boolean isUInt16()
	{
		return false;
	}

	@Override
	public boolean isUInt32()
	{
		return false;
	}

	@Override
	public boolean isUInt64()
	{
		return false;
	}

	@Override
	public boolean isArrayReference()
	{
		return fFieldDescriptor_.startsWith(kArrayType);
	}

	@Override
	public boolean isBoolean()
	{
		if (fFieldDescriptor_ == kBooleanType)
		{
			return true;
		} else
		{
			return false;
		}
	}

	@Override
	public boolean isVoid()
	{
		if (fFieldDescriptor_ == kVoidType)
		{
			return true;
		} else
		{
			return false;
		}
	}
	
	/**
	 * Identity of interned strings amounts to string equality, which stays consistent with
	 * hashCode below.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof ClassFileFieldDescriptor)
		{
			ClassFileFieldDescriptor o = (ClassFileFieldDescriptor) obj;
			if (fFieldDescriptor_ == o.fFieldDescriptor_)
			{
				return true;
			} else
			{
				return false;
			}
		} else
		{
			return false;
		}
	}
	
	@Override
	public int hashCode()
	{
		return fFieldDescriptor_.hashCode();
	}
	
	/**
	 * Interned descriptor text, for example "[I"; it is null after a parse that found no element.
	 */
	private String fFieldDescriptor_;
	private boolean fIsObject_;
	/**
	 * false marks a parse that found no element, not a malformed one, since malformed input
	 * throws.
	 */
	private boolean fIsValid_;

}
