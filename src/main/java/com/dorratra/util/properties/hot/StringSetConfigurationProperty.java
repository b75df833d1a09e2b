package com.dorratra.util.properties.hot;

import com.dorratra.util.StringUtils;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.feedback.Module;
import com.dorratra.util.text.IStringLocalizer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Represents a Configuration Property of type Set(String)
 * String Sets are represented by strings with commas separating array
 * values. Any spaces around comma delimiters are removed. Empty values in the
 * array are also removed.  For example the property string
 * "item1, item2   ,item2   ,,item1,,item3" configures the Set: {item1, item2, item3}.
 * null or empty strings represent empty Sets {}. 
 * Note that the property string of an empty arrays as well as an array with 
 * only empty strings [""] is a simple empty string "".
 */
public class StringSetConfigurationProperty extends ConfigurationProperty {
	
	/**
	 * Constructor
	 * @param name is name of the property
     * @param description is the localized key to the description of the property or null
     * @param feedback is the feedback channel to use
     * @param module is the module intended for feedback
     * @param localizer is the localizer to use
	 */
	public StringSetConfigurationProperty(String name, String description, IModuleFeedbackChannel feedback,
		Module module, IStringLocalizer localizer) {
		// Each instance gets its own fresh empty HashSet as default.
		super(name, new HashSet(), description, feedback, module, localizer);
	}
	
	/**
	 * Constructor
	 * @param name is name of the property
     * @param feedback is the feedback channel to use
     * @param module is the module intended for feedback
     * @param localizer is the localizer to use
	 */	
	public StringSetConfigurationProperty(String name, IModuleFeedbackChannel feedback,
		Module module, IStringLocalizer localizer) {
		super(name, new HashSet(), feedback, module, localizer);
	}

	/**
	 * Constructor
	 * @param name is name of the property
     * @param defaultValue is the defaultValue of the property
	 * @param description is the localized key to the description of the property or null
	 * @param units are the localized key to the units of the property or null
	 * @param isHot is true of the property is hot; false otherwise
     * @param isNullValid is true if this property is allowed to be null; false otherwise (regardless of default value nullness)
     * @param feedback is the feedback channel to use
     * @param module is the module intended for feedback
     * @param localizer is the localizer to use
	 */
	public StringSetConfigurationProperty(String name, Set defaultValue,
		String description, String units, boolean isHot,
		boolean isNullValid, IModuleFeedbackChannel feedback, Module module, IStringLocalizer localizer) {
		super(name, defaultValue, description, units, isHot, isNullValid, feedback, module, localizer);
	}
	
	/**
	 * Overrides from superclass converting string to HashSet(String)
	 * @see ConfigurationProperty#convert(String)
	 */
	public Object convert(String s) {
		// Create Set
		Set convertedValue = new HashSet();
		// The set result removes duplicates, so "a,a,b" yields {a,b}; it is iterated without a
		// null check, so a null return would throw here.
		Set rawValues = StringUtils.parseAndTrimListToSet(s, ",");
		Iterator i = rawValues.iterator();
		while (i.hasNext()) {
			// Trimming again can make two entries equal, and the target set merges them. Empty
			// entries are not filtered here, unlike the list property.
			String rv = ((String)i.next()).trim();
			convertedValue.add(rv);
		}
		return convertedValue;
	}
	
	/**
	 * @see ConfigurationProperty#toString(java.lang.Object)
	 */
	public String toString(Object v) {
		StringBuilder result = new StringBuilder();
		result.append('\"');
		if (v != null) {
			// HashSet iteration order is unspecified, so the rendered order may differ from the
			// input order and between runs.
			Iterator i = ((Set)v).iterator();
			String sep = "";
			while (i.hasNext()) {
				result.append(sep);
				// The separator is set after the first element, so there is never a leading or
				// trailing comma.
				sep = ",";
				result.append(i.next());
			}
		}
		result.append('\"');
		return result.toString();
	}
}
