/*
 * Holds a long value. Text is trimmed and parsed with the Long constructor, but null or blank text
 * yields the current default instead of an error. Other behavior is inherited.
 */
package com.dorratra.util.properties.hot;

import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.feedback.Module;
import com.dorratra.util.text.IStringLocalizer;

public class LongConfigurationProperty extends ConfigurationProperty {

	public LongConfigurationProperty(String name, Long defaultValue, IModuleFeedbackChannel feedback, Module module,
			IStringLocalizer localizer) {
		super(name, defaultValue, feedback, module, localizer);
	}

	public LongConfigurationProperty(String name, Long defaultValue, String descriptionKey,
			IModuleFeedbackChannel feedback, Module module, IStringLocalizer localizer) {
		super(name, defaultValue, descriptionKey, feedback, module, localizer);
	}

	public LongConfigurationProperty(String name, Long defaultValue, String descriptionKey, String unitsKey,
			boolean isHot, boolean isNullValid, IModuleFeedbackChannel feedback, Module module,
			IStringLocalizer localizer) {
		super(name, defaultValue, descriptionKey, unitsKey, isHot, isNullValid, feedback, module, localizer);
	}

	@Override
	public Object convert(String s) {
		Long convertedValue = null;

		// Null or whitespace-only text returns getDefaultValue(), while "12" gives 12 and "1e3"
		// throws NumberFormatException.
		if (s == null) {
			convertedValue = (Long) getDefaultValue();
		} else {
			String trimmed = s.trim();

			if (trimmed.length() == 0) {
				convertedValue = (Long) getDefaultValue();
			} else {
				convertedValue = new Long(trimmed);
			}
		}

		return convertedValue;
	}

}
