/*
 * Holds a set of Integers parsed from a comma-separated list. An entry that does not parse is
 * warned about and dropped instead of failing the whole conversion. Display is one quoted,
 * comma-separated string of the elements.
 */
package com.dorratra.util.properties.hot;

import com.dorratra.util.StringUtils;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.feedback.Module;
import com.dorratra.util.text.IStringLocalizer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class IntegerSetConfigurationProperty extends ConfigurationProperty {

	public IntegerSetConfigurationProperty(String name, String descriptionKey, IModuleFeedbackChannel feedback,
			Module module, IStringLocalizer localizer) {
		// The default is a new empty set.
		super(name, new HashSet(), descriptionKey, feedback, module, localizer);
	}

	public IntegerSetConfigurationProperty(String name, Set defaultValue, String descriptionKey, String unitsKey,
			boolean isHot, boolean isNullValid, IModuleFeedbackChannel feedback, Module module,
			IStringLocalizer localizer) {
		super(name, defaultValue, descriptionKey, unitsKey, isHot, isNullValid, feedback, module, localizer);
	}

	@Override
	public Object convert(String s) {
		Set convertedValue = new HashSet();

		Set rawValues = StringUtils.parseAndTrimListToSet(s, ",");
		Iterator i = rawValues.iterator();

		while (i.hasNext()) {
			String rv = ((String) i.next()).trim();

			try {
				// For example, "1, x, 3" warns about "x" and yields {1, 3}; duplicates collapse in
				// the set.
				convertedValue.add(new Integer(rv));
			} catch (NumberFormatException e) {
				getFeedback().warn(formatLocalizedMessage("Hot_Property_Invalid_Message", e.getMessage(), rv));
			}
		}

		return convertedValue;
	}

	@Override
	public String toString(Object v) {
		// Produces, for example, "1,3" in quotes, in set iteration order; a null value gives just
		// the two quotes.
		StringBuilder result = new StringBuilder();

		result.append('"');

		if (v != null) {
			Iterator i = ((Set) v).iterator();
			String sep = "";

			while (i.hasNext()) {
				result.append(sep);
				sep = ",";
				result.append(i.next());
			}
		}

		result.append('"');

		return result.toString();
	}

}
