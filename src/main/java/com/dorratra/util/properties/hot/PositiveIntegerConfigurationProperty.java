/*
 * An integer property whose validate rejects values below zero by throwing
 * IllegalArgumentException with a localized reason; zero passes.
 */
package com.dorratra.util.properties.hot;

import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.feedback.Module;
import com.dorratra.util.text.IStringLocalizer;

public class PositiveIntegerConfigurationProperty extends IntegerConfigurationProperty {

	public PositiveIntegerConfigurationProperty(String name, Integer defaultValue, IModuleFeedbackChannel feedback,
			Module module, IStringLocalizer localizer) {
		super(name, defaultValue, feedback, module, localizer);
	}

	public PositiveIntegerConfigurationProperty(String name, Integer defaultValue, String descriptionKey,
			IModuleFeedbackChannel feedback, Module module, IStringLocalizer localizer) {
		super(name, defaultValue, descriptionKey, feedback, module, localizer);
	}

	public PositiveIntegerConfigurationProperty(String name, Integer defaultValue, String descriptionKey,
			String unitsKey, boolean isHot, boolean isNullValid, IModuleFeedbackChannel feedback, Module module,
			IStringLocalizer localizer) {
		super(name, defaultValue, descriptionKey, unitsKey, isHot, isNullValid, feedback, module, localizer);
	}

	@Override
	public boolean validate(Object value) {
		// A null reaches validate only when nulls are allowed, and it passes. For example, -1
		// throws here, and validateValue turns the message into the reason and returns false.
		if (value != null) {
			if (((Integer) value).intValue() < 0) {
				throw new IllegalArgumentException(
						getLocalizer().IStringLocalizer_getLocalizedString("Hot_Property_Negative_Value"));
			}
		}

		return true;
	}

}
