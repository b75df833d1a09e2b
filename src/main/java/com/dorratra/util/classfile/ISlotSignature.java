/*
 * Answers questions about one slot's type: loose matching against another signature, its text
 * form, the SInt and UInt checks at 8, 16, 32 and 64, char, float, double, boolean, void, String
 * and reference kinds.
 */
package com.dorratra.util.classfile;

/**
 * The type of a field, parameter or return value.
 */
public interface ISlotSignature
{
	boolean looselyMatches(ISlotSignature candidate);

	boolean isExactlyObject();

	String getSignatureString();

	boolean isSInt8();

	boolean isSInt16();

	boolean isSInt32();

	boolean isSInt64();

	boolean isUInt8();

	boolean isUInt16();

	boolean isUInt32();

	boolean isUInt64();

	boolean isChar();

	boolean isDouble();

	boolean isFloat();

	boolean isBoolean();

	boolean isVoid();

	boolean isString();

	boolean isAnyReference();

	boolean isArrayReference();

	boolean isNonArrayReference();
}
