/*
 * Holds one named configuration setting with a default value, an optional fixed override and a
 * current value, while subclasses supply text conversion (convert), validation (validate), an
 * apply hook (set) and display (toString). The main constructor localizes the description and
 * units, validates the default, then looks for a fixed value, first in the system properties and
 * then in the environment properties handler; a value that converts and validates is applied at
 * once and marks the property fixed. Later changes take two steps: setNewValue or
 * setNewValueToDefault stages newValue, then setValueAndLog applies and logs it. The default and
 * the current value are guarded by separate monitors, and a null feedback channel suppresses the
 * messages this class sends.
 */
package com.dorratra.util.properties.hot;

import com.dorratra.util.StringUtils;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.feedback.Module;
import com.dorratra.util.feedback.SeverityLevel;
import com.dorratra.util.properties.EnvironmentPropertiesHandler;
import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.wilyassert.Assertion;

public class ConfigurationProperty {

	private final IModuleFeedbackChannel feedback;

	private final Module module;

	private final IStringLocalizer localizer;

	private final String name;

	private final String descriptionKey;

	/**
	 * Localized once at construction, using the generic property key when descriptionKey is empty,
	 * and passed into every formatted message.
	 */
	private final String description;

	private final String unitsKey;

	private final String units; // units ignored if value = null

	private final String[] validValues; // no valid values if null

	/**
	 * True only when a fixed value was found and passed both conversion and validation;
	 * setDefaultValue then does nothing.
	 */
	private final boolean isFixed;

	/**
	 * When false, setDefaultValue does nothing and setInitValue records the initial value.
	 */
	private final boolean isHot;

	private final boolean isIndexed;

	private final boolean isNullValid;

	/**
	 * defaultValueLock guards defaultValue; valueLock guards value, valueIsDefault, initialized
	 * and initValue, so the two can be updated independently.
	 */
	private final Object defaultValueLock = new Object();

	private final Object valueLock = new Object();

	private Object defaultValue;

	private Object initValue; // only valid if isInitialized() == true; may be
								// null

	private Object value; // only valid if isInitialized() == true; may be null

	/**
	 * Copied from newValueIsDefault when setValue stores a value; setDefaultValue uses it to
	 * decide whether a changed default replaces the current value.
	 */
	private boolean valueIsDefault; // only valid if isInitialized() == true

	private boolean initialized = false;

	/**
	 * Staged by setNewValue or setNewValueToDefault and applied by setValueAndLog; neither this
	 * field nor newValueIsDefault is held under a lock.
	 */
	private Object newValue; // may be null

	private boolean newValueIsDefault;

	/**
	 * isHot = true, isNullValid = false
	 */
	public ConfigurationProperty(String name, Object defaultValue, IModuleFeedbackChannel feedback, Module module,
			IStringLocalizer localizer) {
		this(name, defaultValue, null, "Hot_Property_Configuration_Property", null, true, false, feedback, module,
				localizer);
	}

	/**
	 * isHot = true, isNullValid = false
	 */
	public ConfigurationProperty(String name, Object defaultValue, String descriptionKey,
			IModuleFeedbackChannel feedback, Module module, IStringLocalizer localizer) {
		this(name, defaultValue, null, descriptionKey, null, true, false, feedback, module, localizer);
	}

	/**
	 * isHot = true, isNullValid = false
	 */
	public ConfigurationProperty(String name, Object defaultValue, String descriptionKey, String unitsKey,
			IModuleFeedbackChannel feedback, Module module, IStringLocalizer localizer) {
		this(name, defaultValue, null, descriptionKey, unitsKey, true, false, feedback, module, localizer);
	}

	public ConfigurationProperty(String name, Object defaultValue, String descriptionKey, String unitsKey,
			boolean isHot, boolean isNullValid, IModuleFeedbackChannel feedback, Module module,
			IStringLocalizer localizer) {
		this(name, defaultValue, null, descriptionKey, unitsKey, isHot, isNullValid, feedback, module, localizer);
	}

	public ConfigurationProperty(String name, Object defaultValue, String descriptionKey, String unitsKey,
			boolean isHot, boolean isNullValid, boolean isIndexed, IModuleFeedbackChannel feedback, Module module,
			IStringLocalizer localizer) {
		this(name, defaultValue, null, descriptionKey, unitsKey, isHot, isNullValid, isIndexed, feedback, module,
				localizer);
	}

	/**
	 * isIndexed = false
	 */
	protected ConfigurationProperty(String name, Object defaultValue, String[] validValues, String descriptionKey,
			String unitsKey, boolean isHot, boolean isNullValid, IModuleFeedbackChannel feedback, Module module,
			IStringLocalizer localizer) {
		this(name, defaultValue, validValues, descriptionKey, unitsKey, isHot, isNullValid, false, feedback, module,
				localizer);
	}

	protected ConfigurationProperty(String name, Object defaultValue, String[] validValues, String descriptionKey,
			String unitsKey, boolean isHot, boolean isNullValid, boolean isIndexed, IModuleFeedbackChannel feedback,
			Module module, IStringLocalizer localizer) {
		super();

		this.feedback = feedback;
		this.module = module;

		Assertion.wilyAssert(localizer != null, "Localizer is null");

		this.localizer = localizer;

		this.name = name;
		this.validValues = validValues;
		this.isNullValid = isNullValid;
		this.isIndexed = isIndexed;

		this.descriptionKey = descriptionKey;
		this.description = this.localizer.IStringLocalizer_getLocalizedString(
				StringUtils.isEmpty(this.descriptionKey) ? "Hot_Property_Configuration_Property" : this.descriptionKey);

		this.unitsKey = unitsKey;
		// With no units key, units is empty, so formatted values carry no unit text.
		this.units = (StringUtils.isEmpty(this.unitsKey) ? "" : this.localizer.IStringLocalizer_getLocalizedString(this.unitsKey));
		this.isHot = isHot;

		// validate initial default value and set default to that value
		validateValue(defaultValue, "Hot_Property_Invalid_Initial_Default_Message", true);

		// Written under the lock so getDefaultValue and setDefaultValue see a consistent default.
		synchronized (defaultValueLock) {
			this.defaultValue = defaultValue;
		}

		// now check for fixed value
		String fixedValue = System.getProperty(this.name);

		// A system property takes precedence, and the environment handler is consulted only when
		// none is set; the handler may be null.
		if (fixedValue == null) {
			EnvironmentPropertiesHandler envProperties = EnvironmentPropertiesHandler.getInstance();

			if (envProperties != null) {
				fixedValue = envProperties.getProperty(this.name);
			}
		}

		boolean makeFixed = false;

		if (fixedValue != null) {
			Object cv = null;

			try {
				// For example, "abc" on an integer property throws NumberFormatException, which is
				// an IllegalArgumentException; the catch below reports it and the property stays
				// unfixed, keeping its default.
				cv = convert(fixedValue);

				if (validateValue(cv, "Hot_Property_Invalid_Fixed_Message", false)) {
					if (!isSilent()) {
						this.feedback.info(this.module,
								formatLocalizedMessage("Hot_Property_Fixed_Set_Message", null, toString(cv)));
					}
					makeFixed = true;
				}
			} catch (IllegalArgumentException e) {
				if (!isSilent()) {
					this.feedback.error(this.module, formatLocalizedMessage("Hot_Property_Invalid_Fixed_Message",
							e.getMessage(), toString(fixedValue)));
				}
			} catch (NullPointerException e) {
				if (!isSilent()) {
					this.feedback.error(this.module, formatLocalizedMessage("Hot_Property_Invalid_Fixed_Message",
							e.getMessage(), toString(fixedValue)));
				}
			}

			// newValueIsDefault is still false here, so the fixed value is stored as a non-default
			// value and the property becomes initialized.
			if (makeFixed) {
				setValue(cv);
			}
		}

		isFixed = makeFixed;
	}

	/**
	 * The base conversion returns the text unchanged; subclasses parse it and signal bad input
	 * with IllegalArgumentException.
	 */
	public Object convert(String s) {
		return s;
	}

	/**
	 * Called by setValue before the value is stored, so a subclass can act on the value before
	 * getValue returns it.
	 */
	public void set(Object value) {
		// do nothing
	}

	public String toString(Object v) {
		return toString(v == null ? null : v.toString());
	}

	/**
	 * Accepts everything; subclasses reject a value by returning false or by throwing
	 * IllegalArgumentException, whose message becomes the reason.
	 */
	public boolean validate(Object value) {
		return true;
	}

	/**
	 * The localized format receives description, property name, value and reason in that order,
	 * with an empty reason when none is given.
	 */
	public final String formatLocalizedMessage(String messageKey, String reason, String value) {
		return localizer.IStringLocalizer_getFormattedLocalizedString(messageKey, description, name, value,
				(StringUtils.isEmpty(reason) ? "" : reason));
	}

	public final String formatLocalizedMessage(String propName, String messageKey, String reason, String value) {
		return localizer.IStringLocalizer_getFormattedLocalizedString(messageKey, description, propName, value,
				(StringUtils.isEmpty(reason) ? "" : reason));
	}

	public final Object getDefaultValue() {
		synchronized (defaultValueLock) {
			return defaultValue;
		}
	}

	public final IModuleFeedbackChannel getFeedback() {
		return feedback;
	}

	public final IStringLocalizer getLocalizer() {
		return localizer;
	}

	public final Module getModule() {
		return module;
	}

	public final String getName() {
		return name;
	}

	public final Object getNewValue() {
		return newValue;
	}

	public final String[] getValidValues() {
		return validValues;
	}

	/**
	 * Before the first setValue, this returns the current default, so a default change is visible
	 * even though no value has been stored.
	 */
	public final Object getValue() {
		synchronized (valueLock) {
			if (isInitialized()) {
				return value;
			}
		}

		return getDefaultValue();
	}

	public final boolean isFixed() {
		return isFixed;
	}

	public final boolean isHot() {
		return isHot;
	}

	public final boolean isSilent() {
		if (feedback == null) {
			return true;
		}
		return false;
	}

	public boolean isIndexed() {
		return isIndexed;
	}

	public final boolean isInitialized() {
		synchronized (valueLock) {
			return initialized;
		}
	}

	public final boolean isNullValid() {
		return isNullValid;
	}

	@Override
	public final String toString() {
		Object v = getValue();

		return toString(v);
	}

	/**
	 * Acts only on hot, non-fixed properties. An equal default is ignored, and an invalid one is
	 * reported and dropped. If the current value came from the default, the new default is staged
	 * and applied. For example, with default 10 and value 10 marked as default, setting 20 makes
	 * the value 20; a value of 15 set explicitly stays 15.
	 */
	final void setDefaultValue(Object newDefaultValue) {
		if (!isFixed() && isHot()) {
			synchronized (defaultValueLock) {
				// Null-safe equality, so repeating the same default sends no message and causes no
				// reapply.
				if (((newDefaultValue != null) && newDefaultValue.equals(defaultValue))
						|| ((newDefaultValue == null) && (defaultValue == null))) {
					return;
				}

				if (!validateValue(newDefaultValue, "Hot_Property_Invalid_New_Default_Message", false)) {
					return;
				}

				defaultValue = newDefaultValue;
			}

			if (!isSilent()) {
				feedback.log(SeverityLevel.INFO, module,
						formatLocalizedMessage("Hot_Property_Default_Reset_Message", null,
								newDefaultValue == null ? "" : toString(newDefaultValue)));
			}

			// An uninitialized property has valueIsDefault false and returns here; getValue
			// already follows the default for it.
			synchronized (valueLock) {
				if (!valueIsDefault) {
					return;
				}
			}

			setNewValueToDefault();
			setValueAndLog();
		}
	}

	final void setNewValue(Object value) {
		newValue = value;
		newValueIsDefault = false;
	}

	/**
	 * Captures the default as it is at this call; a later default change does not alter the staged
	 * value.
	 */
	final void setNewValueToDefault() {
		newValue = getDefaultValue();
		newValueIsDefault = true;
	}

	/**
	 * Records the initial value of a non-hot property while it is not yet
	 * initialized.
	 */
	final void setInitValue(Object inObj) {
		if (!isInitialized() && !isHot()) {
			synchronized (valueLock) {
				initValue = inObj;
			}
		}
	}

	/**
	 * Returns false until initialized, or when either side is null; otherwise compares with equals
	 * under valueLock.
	 */
	final boolean isInitValue(Object inObj) {
		if (isInitialized() && (initValue != null) && (inObj != null)) {
			synchronized (valueLock) {
				return initValue.equals(inObj);
			}
		}

		return false;
	}

	/**
	 * Requires a value staged first; the message uses toString(), which reads the value just
	 * stored and chooses the set-to-default or the set wording.
	 */
	final void setValueAndLog() {
		setValue(newValue);

		if (!isSilent()) {
			String logMessage = newValueIsDefault ? "Hot_Property_Set_To_Default_Message" : "Hot_Property_Set_Message";
			feedback.log(SeverityLevel.INFO, formatLocalizedMessage(logMessage, null, toString()));
		}
	}

	/**
	 * A null value uses the "null" format key; any other value is formatted with units and
	 * trimmed, so whitespace around the formatted result is dropped.
	 */
	final String toString(String valueAsString) {
		String formatValueKey = valueAsString == null ? "null" : "Hot_Property_Value_Units";
		return localizer.IStringLocalizer_getFormattedLocalizedString(formatValueKey, valueAsString, units).trim();
	}

	/**
	 * Compares against getValue, so before initialization it compares against the default; two
	 * nulls count as equal.
	 */
	final boolean valueEquals(Object otherValue) {
		Object v = getValue();

		if (v == null) {
			if (otherValue == null) {
				return true;
			}
			return false;
		}

		return v.equals(otherValue);
	}

	/**
	 * Runs the subclass hook before storing, then updates value, its default flag and initialized
	 * together under valueLock.
	 */
	private final void setValue(Object v) {
		set(v);

		synchronized (valueLock) {
			value = v;
			valueIsDefault = newValueIsDefault;
			initialized = true;

			// For non-hot properties, replaces initValue with the stored object whenever the two
			// are equal.
			if (!isHot && (initValue != null) && (value != null) && initValue.equals(value)) {
				initValue = value;
			}
		}
	}

	/**
	 * Returns whether the value is acceptable. A disallowed null fails without calling validate,
	 * and exceptions from validate become the reason. The error is reported, and the assertion
	 * raised when asked, only when not silent. For example, -5 on a positive integer property
	 * throws in validate; the negative-value text becomes the reason and the result is false.
	 */
	private final boolean validateValue(Object value, String errMsgKey, boolean assertIfInvalid) {
		boolean valueOK = false;
		String reason = null;

		// A null failure records its reason, and validate is then not run.
		if ((value == null) && !isNullValid) {
			valueOK = false;
			reason = localizer.IStringLocalizer_getLocalizedString("Hot_Property_Null_Is_Invalid");
		} else
		try {
			valueOK = validate(value);
		} catch (IllegalArgumentException e) {
			reason = e.getMessage();
		} catch (NullPointerException e) {
			reason = e.getMessage();
		}

		if (!valueOK && !isSilent()) {
			String errMsg = formatLocalizedMessage(errMsgKey, reason, value == null ? "null" : toString(value));
			feedback.error(module, errMsg);

			if (assertIfInvalid) {
				Assertion.wilyAssert(errMsg);
			}
		}

		return valueOK;
	}

}
