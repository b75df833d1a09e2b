/*
 * Holds a whole-number value. Text is trimmed and parsed with the Integer constructor, so bad text
 * throws NumberFormatException, which the base constructor reports as an invalid fixed value.
 * Validation, storage and display are inherited.
 */
package com.dorratra.util.properties.hot;

import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.feedback.Module;
import com.dorratra.util.text.IStringLocalizer;

public class IntegerConfigurationProperty extends ConfigurationProperty {

	public IntegerConfigurationProperty(String name, Integer defaultValue, IModuleFeedbackChannel feedback,
			Module module, IStringLocalizer localizer) {
		super(name, defaultValue, feedback, module, localizer);
	}

	public IntegerConfigurationProperty(String name, Integer defaultValue, String descriptionKey,
			IModuleFeedbackChannel feedback, Module module, IStringLocalizer localizer) {
		super(name, defaultValue, descriptionKey, feedback, module, localizer);
	}

	public IntegerConfigurationProperty(String name, Integer defaultValue, String descriptionKey, String unitsKey,
			boolean isHot, boolean isNullValid, IModuleFeedbackChannel feedback, Module module,
			IStringLocalizer localizer) {
		super(name, defaultValue, descriptionKey, unitsKey, isHot, isNullValid, feedback, module, localizer);
	}

	@Override
	public Object convert(String s) {
		// " 42 " gives 42; "4.2" or "" throws NumberFormatException.
		return new Integer(s.trim());
	}

}
