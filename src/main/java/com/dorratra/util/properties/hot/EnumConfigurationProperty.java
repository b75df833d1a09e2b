/*
 * Stores an Integer index into the valid-values array; text converts by exact match after
 * trimming, and display shows the name at that index. The constructor adds checks after the base
 * constructor runs: the list must be non-empty and the default index within range, or it throws
 * IllegalArgumentException.
 */
package com.dorratra.util.properties.hot;

import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.feedback.Module;
import com.dorratra.util.text.IStringLocalizer;

/**
 * Configuration property whose value is an index into the valid values.
 */
public class EnumConfigurationProperty extends ConfigurationProperty {

    public EnumConfigurationProperty(String name, Integer defaultValue, String[] validValues, IModuleFeedbackChannel feedback, Module module,
            IStringLocalizer localizer) {
        this(name, defaultValue, validValues, "Hot_Property_Configuration_Property", null, true, false, feedback, module, localizer);
    }

    public EnumConfigurationProperty(String name, Integer defaultValue, String[] validValues, String descriptionKey, IModuleFeedbackChannel feedback,
            Module module, IStringLocalizer localizer) {
        this(name, defaultValue, validValues, descriptionKey, null, true, false, feedback, module, localizer);
    }

    public EnumConfigurationProperty(String name, Integer defaultValue, String[] validValues, String descriptionKey, String unitsKey, boolean isHot,
            boolean isNullValid, IModuleFeedbackChannel feedback, Module module, IStringLocalizer localizer) {
        super(name, defaultValue, validValues, descriptionKey, unitsKey, isHot, isNullValid, feedback, module, localizer);

        // These checks run after the base constructor, which has already validated the default and
        // may have applied a fixed value. With values {"low","high"}, a default of 2 throws
        // "Invalid default value (2)".
        if (validValues.length == 0) {
            throw new IllegalArgumentException("No valid values");
        }

        int dv = defaultValue.intValue();

        if ((dv < 0) || (dv >= validValues.length)) {
            throw new IllegalArgumentException("Invalid default value (" + dv + ")");
        }
    }

    @Override
    public Object convert(String s) {
        // The match is exact and case-sensitive after trimming, so " high " gives index 1, while
        // "High" matches nothing.
        String v = s.trim();

        String[] validValues = getValidValues();

        for (int i = 0; i < validValues.length; i++) {
            if (v.equals(validValues[i])) {
                return i;
            }
        }

        // With no match, the error message lists each valid value in quotes, separated by commas,
        // as 'low', 'high'; null entries appear unquoted. The base constructor catches this
        // exception and reports an invalid fixed value.
        StringBuilder validValuesList = new StringBuilder();
        String sep = "";

        for (int i = 0; i < validValues.length; i++) {
            String vv = validValues[i];
            validValuesList.append(sep);
            if (vv != null) {
                validValuesList.append("'");
            }
            validValuesList.append(vv);
            if (vv != null) {
                validValuesList.append("'");
            }
            sep = ", ";
        }

        throw new IllegalArgumentException(
                getLocalizer().IStringLocalizer_getFormattedLocalizedString("Hot_Property_Unrecognized_Value", validValuesList.toString()));
    }

    @Override
    public String toString(Object v) {
        // Maps the stored index back to its name before the shared units formatting.
        return toString(v == null ? null : getValidValues()[((Integer)v).intValue()]);
    }

}
