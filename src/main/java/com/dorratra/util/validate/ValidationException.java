package com.dorratra.util.validate;

import com.dorratra.util.text.CompoundLocalizableMessage;
import com.dorratra.util.text.ILocalizableException;
import com.dorratra.util.text.ILocalizableMessage;
import com.dorratra.util.text.LocalizedMessage;
import com.dorratra.util.text.SimpleLocalizableMessage;
import com.dorratra.util.text.TextUtilities;

public class ValidationException extends Exception implements ILocalizableException {
	
	private static final long serialVersionUID = -7191870039016966229L;
	
	private ILocalizableMessage fUserMessagePrefix;
	private ILocalizableMessage fRequiredCondition;
	/**
	 * Shared empty message used to suppress a prefix or identifier while still keeping the layout
	 * of the compound message.
	 */
	protected static final ILocalizableMessage kEmptyMessage = new LocalizedMessage("");
	
	public ValidationException() {
		this(null, null);
	}
	
	public ValidationException(ILocalizableMessage requiredCondition) {
		this(null, requiredCondition);
	}
	
	public ValidationException(ILocalizableMessage requiredCondition, boolean usePrefix) {
		// With usePrefix false the prefix becomes empty instead of the default text.
		this(usePrefix ? null : kEmptyMessage, requiredCondition);
	}
	
	public ValidationException(ILocalizableMessage userMessagePrefix, ILocalizableMessage requiredCondition) {
		init(userMessagePrefix, requiredCondition);
	}

	/**
	 * Nulls become the default resource keys, so both fields are always set after construction.
	 */
	private void init(ILocalizableMessage userMessagePrefix, ILocalizableMessage requiredCondition) {
		fUserMessagePrefix = userMessagePrefix;
	    if (fUserMessagePrefix == null) {
	        fUserMessagePrefix = new SimpleLocalizableMessage("Validation_Default_User_Message_Prefix");
	    }
	    fRequiredCondition = requiredCondition;
	    if (fRequiredCondition == null) {
	        fRequiredCondition = new SimpleLocalizableMessage("Validation_Default_Required_Condition");
	    }
	}
	
	public ILocalizableMessage getUserMessagePrefix() {
		return fUserMessagePrefix;
	}
	
    /**
     * Returns a reference to the required condition string. By default, this is 
     * the required condition given at construction unless it is null, 
     * in which case it is the Validation_Default_Required_Condition. Subclasses 
     * may override this to generate this dynamically.
     * 
     * @return  the required condition string.
     */
    public ILocalizableMessage getRequiredCondition() {
        return fRequiredCondition;
    }

    /**
     * The text is prefix, space, condition, then the sentence terminator. The condition comes from
     * getRequiredCondition(), so subclasses that override the getter feed this message.
     */
    @Override
    public ILocalizableMessage ILocalizableException_getLocalizableMessage() {
    	return new CompoundLocalizableMessage(	fUserMessagePrefix, 
    											TextUtilities.getSpaceLocalizableMessage(),
												getRequiredCondition(), 
												TextUtilities.getSentenceTerminatorLocalizableMessage());
    }
}
