package com.dorratra.util.properties.hot;

import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.feedback.Module;
import com.dorratra.util.text.IStringLocalizer;

/**
 * The BooleanConfigurationProperty class is a configuration property holding a boolean value.
 */
public class BooleanConfigurationProperty
	extends ConfigurationProperty
{
	/**
	 * Creates a boolean configuration property with the name given and the value to return as the default value for this property.
	 * @param name String of configuration name.
	 * @param defaultValue Value to return if property value is not found.
	 */
	public BooleanConfigurationProperty(String name, Boolean defaultValue, IModuleFeedbackChannel feedback, Module module, IStringLocalizer localizer)
	{
		super(name, defaultValue, feedback, module, localizer);
	}

	public BooleanConfigurationProperty(String name, Boolean defaultValue, String descriptionKey, IModuleFeedbackChannel feedback, Module module, IStringLocalizer localizer)
	{
		super(name, defaultValue, descriptionKey, feedback, module, localizer);
	}

	public BooleanConfigurationProperty(String name, Boolean defaultValue, String descriptionKey, boolean isHot, boolean isNullValid, IModuleFeedbackChannel feedback, Module module, IStringLocalizer localizer)
	{
		// The null passed after descriptionKey fills a parameter the shorter constructors do not
		// expose.
		super(name, defaultValue, descriptionKey, null, isHot, isNullValid, feedback, module, localizer);
	}
	
	/**
	 * Only "true" or "false" in any case is accepted, so null, blank or "yes" gets an
	 * IllegalArgumentException instead of quietly becoming false as Boolean.valueOf would make it.
	 */
	public Object convert(String value)
	{
		if ((value != null) && ((value.compareToIgnoreCase("true") == 0) || value.compareToIgnoreCase("false") == 0))
		{
			return Boolean.valueOf(value);
		}
		throw new IllegalArgumentException("Bad boolean value.");
	}
}
