/*
 * A long property whose validate rejects values below zero by throwing IllegalArgumentException
 * with a localized reason; zero passes.
 */
package com.dorratra.util.properties.hot;

import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.feedback.Module;
import com.dorratra.util.text.IStringLocalizer;

public class PositiveLongConfigurationProperty extends LongConfigurationProperty {

	public PositiveLongConfigurationProperty(String name, Long defaultValue, IModuleFeedbackChannel feedback,
			Module module, IStringLocalizer localizer) {
		super(name, defaultValue, feedback, module, localizer);
	}

	public PositiveLongConfigurationProperty(String name, Long defaultValue, String descriptionKey,
			IModuleFeedbackChannel feedback, Module module, IStringLocalizer localizer) {
		super(name, defaultValue, descriptionKey, feedback, module, localizer);
	}

	public PositiveLongConfigurationProperty(String name, Long defaultValue, String descriptionKey, String unitsKey,
			boolean isHot, boolean isNullValid, IModuleFeedbackChannel feedback, Module module,
			IStringLocalizer localizer) {
		super(name, defaultValue, descriptionKey, unitsKey, isHot, isNullValid, feedback, module, localizer);
	}

	@Override
	public boolean validate(Object value) {
		// A null passes unchecked. For example, -7 throws, validateValue reports the
		// negative-value reason, and the default or fixed value being checked is rejected.
		if (value != null) {
			if (((Long) value).longValue() < 0) {
				throw new IllegalArgumentException(
						getLocalizer().IStringLocalizer_getLocalizedString("Hot_Property_Negative_Value"));
			}
		}

		return true;
	}

}
