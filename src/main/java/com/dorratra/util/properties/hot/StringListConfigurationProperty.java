package com.dorratra.util.properties.hot;

import com.dorratra.util.StringUtils;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.feedback.Module;
import com.dorratra.util.text.IStringLocalizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a Configuration Property of type List(String)
 * String lists are represented by strings with commas separating list
 * values. Any spaces around comma delimiters are removed. Empty values in the
 * list are also removed.  For example the property string
 * "item1, item2   ,,item3" configures the string list as: [item1][item2][item3].
 * null or empty strings represent empty ArrayLists []. 
 * Note that the property string of an empty list as well as a list with 
 * only empty strings [""] is a simple empty string "".
 */
public class StringListConfigurationProperty extends ConfigurationProperty {

	/**
	 * Constructor
	 * @param name is name of the property
     * @param description is the localized key to the description of the property or null
     * @param feedback is the feedback channel to use
     * @param module is the module intended for feedback
     * @param localizer is the localizer to use
	 */
	public StringListConfigurationProperty(String name, String description, IModuleFeedbackChannel feedback,
		Module module, IStringLocalizer localizer) {
		// Each instance gets its own fresh empty ArrayList as default, so no list object is shared
		// between properties.
		super(name, new ArrayList(), description, feedback, module, localizer);
	}
	
	/**
	 * Constructor
	 * @param name is name of the property
	 */	
	public StringListConfigurationProperty(String name, IModuleFeedbackChannel feedback,
		Module module, IStringLocalizer localizer) {
		super(name, new ArrayList(), feedback, module, localizer);
	}

	/**
	 * Constructor
	 * @param name is name of the property
	 */
	public StringListConfigurationProperty(String name, List defaultValue,
		String description, String units, boolean isHot,
		boolean isNullValid, IModuleFeedbackChannel feedback, Module module, IStringLocalizer localizer) {
		super(name, defaultValue, description, units, isHot, isNullValid, feedback, module, localizer);
	}
	
	/**
	 * Overrides from superclass converting string to ArrayList(String)
	 * @see ConfigurationProperty#convert(String)
	 */
	public Object convert(String s) {
		
		// Create ArrayList
		List convertedValue = new ArrayList();
		// parseAndTrimList may return null (for example on null input); the empty list is then
		// returned rather than null.
		String[] rawValues = StringUtils.parseAndTrimList(s, ",");
		if (rawValues != null) {
			for (int i = 0; i < rawValues.length; i++) {
				// Remove blank values
				String rv = rawValues[i];
				// Blank entries such as the one between ",," are dropped, so "a,,b" gives [a][b]
				// and never ["a","","b"].
				if (!StringUtils.isEmpty(rv)) {
					convertedValue.add(rv.trim());
				}
			}
			// Both paths return the same list; an empty or null string yields an empty list, never
			// null.
			return convertedValue;
		}
		return convertedValue;
	}
	
	/**
	 * @see ConfigurationProperty#toString(java.lang.Object)
	 */
	public String toString(Object v) {
		StringBuilder result = new StringBuilder();
		// The result is wrapped in double quotes; a null value or empty list becomes "\"\"" with
		// nothing between the quotes.
		result.append('\"');
		if (v != null) {
			Iterator i = ((List)v).iterator();
			String sep = "";
			while (i.hasNext()) {
				result.append(sep);
				// The separator is set after the first append, so [a][b] renders as "a,b" with no
				// leading or trailing comma.
				sep = ",";
				result.append(i.next());
			}
		}
		result.append('\"');
		return result.toString();
	}
}
