package com.dorratra.util.validate;

import com.dorratra.util.text.CompoundLocalizableMessage;
import com.dorratra.util.text.ILocalizableMessage;
import com.dorratra.util.text.SimpleLocalizableMessage;
import com.dorratra.util.text.TextUtilities;

/**
 * The class <code>IdentifiableObjectValidationException</code> is a subclass of {@link ValidationException}
 * that supports identification of the object being validated. It supports an invalid object identifier 
 * string and an invalid object required condition string and configures the parent {@link ValidationException}
 * superclass' required condition string into the concatenation of the invalid object identifier and invalid
 * object required condition. Subclasses may, if desired, override getInvalidObjectRequiredCondition() in 
 * order to dynamically generate this message. If not overridden, the constructors which don't support a 
 * specifically provided required condition string will substitute the String resource
 * Validation_Default_Invalid_Object_Required_Condition in it's place. For convenience, this class also
 * supports construction with no arguments.
 * 
 */
public class IdentifiableObjectValidationException extends ValidationException {
	
	private static final long serialVersionUID = 4149455682634441839L;
    
    private ILocalizableMessage fInvalidObjectIdentifier;
    private ILocalizableMessage fInvalidObjectRequiredCondition;
    
    /**
     * Creates an <code>IdentifiableObjectValidationException</code> object with default text
     * strings.
     */
    public IdentifiableObjectValidationException() {
        // Both messages fall back to their default resource keys, so neither field is ever null
        // after construction.
        init(null, null);
    }

    public IdentifiableObjectValidationException(ILocalizableMessage invalidObjectRequiredCondition) {
        init(null, invalidObjectRequiredCondition);
    }
    
    public IdentifiableObjectValidationException(ILocalizableMessage invalidObjectRequiredCondition, boolean usePrefix, boolean useObjectIdentifier) {
        // A null prefix or identifier makes the base class or init substitute its default text,
        // while kEmptyMessage suppresses that part and leaves only the separating space around it.
        this(usePrefix ? null : kEmptyMessage, useObjectIdentifier ? null : kEmptyMessage, invalidObjectRequiredCondition);
    }
    
    public IdentifiableObjectValidationException(ILocalizableMessage invalidObjectIdentifier, ILocalizableMessage invalidObjectRequiredCondition) {
        init(invalidObjectIdentifier, invalidObjectRequiredCondition);
    }
    
    /**
     * The prefix goes to the superclass; the identifier and condition are kept here and only reach
     * the base message through getRequiredCondition().
     */
    public IdentifiableObjectValidationException(ILocalizableMessage userMessagePrefix, ILocalizableMessage invalidObjectIdentifier, ILocalizableMessage invalidObjectRequiredCondition) {
    	super(userMessagePrefix, null);
        init(invalidObjectIdentifier, invalidObjectRequiredCondition);
    }
    
    /**
     * A null argument is replaced by the matching default key, so subclasses and callers may rely
     * on non-null getters.
     */
    private void init(ILocalizableMessage invalidObjectIdentifier, ILocalizableMessage invalidObjectRequiredCondition) {
        fInvalidObjectIdentifier = invalidObjectIdentifier;
        if (fInvalidObjectIdentifier == null) {
            fInvalidObjectIdentifier = new SimpleLocalizableMessage("Validation_Default_Invalid_Object_Identifier");
        }
        fInvalidObjectRequiredCondition = invalidObjectRequiredCondition;
        if (fInvalidObjectRequiredCondition == null) {
            fInvalidObjectRequiredCondition = new SimpleLocalizableMessage("Validation_Default_Invalid_Object_Required_Condition");
        }
    }
    
    /**
     * Creates and returns a compound <code>ILocalizableMessage</code> made of the value of
     * <code>this.getInvalidObjectIdentifier()</code>, a space separator, and the value of
     * <code>this.getInvalidObjectRequiredCondition()</code>.
     * 
     * @return  the returned string.
     */
    @Override
    public ILocalizableMessage getRequiredCondition() {
        // Built fresh on each call from the overridable getters, so subclasses that compute their
        // condition are reflected here. For example, with the identifier "Port" and the condition
        // "must be a number", this gives "Port must be a number".
        return new CompoundLocalizableMessage(getInvalidObjectIdentifier(), 
                                                            TextUtilities.getSpaceLocalizableMessage(),
                                                            getInvalidObjectRequiredCondition());
    }
    
    /**
     * Returns a reference to the invalid object identifier string. 
     * 
     * @return  the invalid object identifier string.
     */
    public ILocalizableMessage getInvalidObjectIdentifier() {
        return fInvalidObjectIdentifier;
    }

    /**
     * Returns a reference to the invalid object required condition string for the object 
     * being validated. By default, this is 
     * <code>this.InvalidObjectRequiredCondition</code> unless the string is null, in which
     * case it is Validation_Default_Invalid_Object_Required_Condition. Subclasses may
     * override this to generate this dynamically.
     * 
     * @return  the invalid object required condition string.
     */
    public ILocalizableMessage getInvalidObjectRequiredCondition() {
        // Subclasses that override this ignore the stored field, including any default set by
        // init.
        return fInvalidObjectRequiredCondition;
    }
}
