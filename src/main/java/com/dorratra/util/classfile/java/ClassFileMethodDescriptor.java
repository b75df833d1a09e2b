/*
 * Parses a method descriptor such as "(I[J)V" into field descriptors for its parameters and its
 * return type. One StringTokenizer is shared throughout: parseDescriptor checks for the opening
 * '('. Each ClassFileFieldDescriptor built from the tokenizer then consumes one parameter and
 * resets the delimiters, until one reports invalid on ')' or at end of input. A last descriptor in
 * return mode reads the return type, and any field error is re-thrown as
 * InvalidMethodDescriptorException.
 */
package com.dorratra.util.classfile.java;

import com.dorratra.util.classfile.IMethodSignature;
import com.dorratra.util.classfile.ISlotSignature;
import com.dorratra.util.classfile.InvalidFieldDescriptorException;
import com.dorratra.util.classfile.InvalidMethodDescriptorException;
import com.dorratra.util.text.FormattedLocalizableMessage;
import com.dorratra.util.text.SimpleLocalizableMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ClassFileMethodDescriptor implements IMethodSignature
{

	/**
	 * At first '(' is the only delimiter, so the first token is "(" exactly when the descriptor
	 * starts with it.
	 */
	private static final String kInitialTypeList_ = "(";

	private String fMethodDescriptor_;
	/**
	 * Stays null when there are no parameters; getArgumentCount turns that into 0.
	 */
	private ClassFileFieldDescriptor[] fArguments_;
	private ClassFileFieldDescriptor fReturnValue_;
	
	public ClassFileMethodDescriptor()
	{
		fArguments_ = null;
		fReturnValue_ = ClassFileFieldDescriptor.getVoidDescriptor();
	}
	
	public ClassFileMethodDescriptor( String methodDescriptor ) throws InvalidMethodDescriptorException
	{
		setMethodDescriptor( methodDescriptor );
	}
	
	protected void setMethodDescriptor( String methodDescriptor ) throws InvalidMethodDescriptorException
	{
		fMethodDescriptor_ = methodDescriptor;
		parseDescriptor();
	}
	
	private void parseDescriptor() throws InvalidMethodDescriptorException
	{
		List argList = new ArrayList();
		fReturnValue_ = null;
		boolean isFinished = false;
		StringTokenizer tokenizer;
		// Both null and "" are reported as an empty descriptor.
		if( fMethodDescriptor_ == null )
		{
			throw new InvalidMethodDescriptorException(new SimpleLocalizableMessage("Class_File_Method_Descriptor_Empty"), "");
		}
		tokenizer = new StringTokenizer( fMethodDescriptor_, kInitialTypeList_, true );
		if( !tokenizer.hasMoreTokens() )
		{
			throw new InvalidMethodDescriptorException(new SimpleLocalizableMessage("Class_File_Method_Descriptor_Empty"), fMethodDescriptor_);
		}
		// "I)V" arrives as the single token "I)V" and fails here.
		if( !tokenizer.nextToken().equals( kInitialTypeList_ ) )
		{
			throw new InvalidMethodDescriptorException(new FormattedLocalizableMessage("Class_File_Method_Descriptor_Missing_Start_Parameter_List", fMethodDescriptor_), fMethodDescriptor_);
		}
		
		try{
			while( !isFinished )
			{				
				ClassFileFieldDescriptor field = new ClassFileFieldDescriptor( tokenizer );
				if( field.isValid() )
				{
					argList.add( field );
				}
				else
				{
					isFinished = true;
					if( argList.size() > 0 )
					{
						fArguments_ = (ClassFileFieldDescriptor[]) argList.toArray( new ClassFileFieldDescriptor[argList.size()] );
					}
				}
			}
		}
		catch( InvalidFieldDescriptorException ifde )
		{
			throw new InvalidMethodDescriptorException(new FormattedLocalizableMessage("Class_File_Method_Descriptor_Invalid_Parameter", fMethodDescriptor_), fMethodDescriptor_);
		}
		
		try
		{
			// The ')' is already consumed, so the next token is the return type. For "(I" nothing
			// is left, the descriptor comes back invalid, and the missing-return-type error is
			// thrown.
			fReturnValue_ = new ClassFileFieldDescriptor( tokenizer, true );
			if( !fReturnValue_.isValid() )
			{
				throw new InvalidMethodDescriptorException(new FormattedLocalizableMessage("Class_File_Method_Descriptor_Missing_Return_Type", fMethodDescriptor_), fMethodDescriptor_);
			}
		}
		catch( InvalidFieldDescriptorException ifde )
		{
			throw new InvalidMethodDescriptorException(new FormattedLocalizableMessage("Class_File_Method_Descriptor_Invalid_Return_Type", fMethodDescriptor_), fMethodDescriptor_);
		}
	}
	
	public int getArgumentCount()
	{
		if( fArguments_ == null )
		{
			return 0;
		}
		return fArguments_.length;
	}
	
	/**
	 * index must be below getArgumentCount(); when there are no parameters the array is null.
	 */
	public ClassFileFieldDescriptor getArgumentAt( int index )
	{
		return fArguments_[ index ];
	}
	
	public ClassFileFieldDescriptor getReturnType()
	{
		return fReturnValue_;
	}
	
	@Override
	public int getParameterCount()
	{
		return getArgumentCount();
	}

	@Override
	public ISlotSignature getParameterSignatureByIndex(int index)
	{
		return getArgumentAt(index);
	}

	@Override
	public ISlotSignature getReturnSlotSignature()
	{
		return getReturnType();
	}
	
	@Override
	public boolean equals( Object obj )
	{
		if( obj instanceof ClassFileMethodDescriptor )
		{
			ClassFileMethodDescriptor desc = (ClassFileMethodDescriptor) obj;
			// Compares parameters, then return types, element by element through
			// ClassFileFieldDescriptor.equals.
			if( getArgumentCount() != desc.getArgumentCount() )
			{
				return false;
			}
			for( int i = 0; i < getArgumentCount(); i++ )
			{
				if( !getArgumentAt( i ).equals( desc.getArgumentAt( i ) ) )
				{
					return false;
				}
			}
			if( !getReturnType().equals( desc.getReturnType() ) )
			{
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return fMethodDescriptor_.hashCode();
	}

	@Override
	public String toString()
	{
		return fMethodDescriptor_;
	}
	
	@Override
	public String getSignatureString()
	{
		// Lists only the parameters in source form, without the return type: "(IJ)V" becomes
		// "(int, long)" and "()V" becomes "()".
		int argumentCount = getArgumentCount();
		StringBuilder formatted = new StringBuilder(argumentCount * 30);
		formatted.append("(");
		for (int i = 0; i < argumentCount; i++)
		{
			ClassFileFieldDescriptor field = getArgumentAt(i);
			formatted.append(field.getSignatureString());
			if ( (i + 1) < argumentCount)
			{
				formatted.append(", ");
			}
		}
		formatted.append(")");
		return formatted.toString();
	}
}
