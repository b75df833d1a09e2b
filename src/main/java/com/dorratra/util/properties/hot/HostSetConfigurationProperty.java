/*
 * Holds a set of InetAddress objects parsed from a comma-separated list of host names. An entry
 * that cannot be resolved is warned about and skipped, so conversion still returns the hosts that
 * did resolve. Display lists host names in one quoted, comma-separated string.
 */
package com.dorratra.util.properties.hot;

import com.dorratra.util.StringUtils;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.feedback.Module;
import com.dorratra.util.text.IStringLocalizer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class HostSetConfigurationProperty extends ConfigurationProperty {

    public HostSetConfigurationProperty(String name, String descriptionKey, IModuleFeedbackChannel feedback, Module module, IStringLocalizer localizer) {
        // The default is a new empty set.
        super(name, new HashSet(), descriptionKey, feedback, module, localizer);
    }

    public HostSetConfigurationProperty(String name, Set defaultValue, String description, String unitsKey, boolean isHot, boolean isNullValid,
            IModuleFeedbackChannel feedback, Module module, IStringLocalizer localizer) {
        super(name, defaultValue, description, unitsKey, isHot, isNullValid, feedback, module, localizer);
    }

    @Override
    public Object convert(String s) {
        Set convertedValue = new HashSet();

        Set rawValues = StringUtils.parseAndTrimListToSet(s, ",");
        Iterator i = rawValues.iterator();

        while (i.hasNext()) {
            String rv = ((String)i.next()).trim();

            try {
                // InetAddress.getByName may perform a name lookup, so conversion can wait on the
                // resolver.
                convertedValue.add(InetAddress.getByName(rv));
            } catch (UnknownHostException e) {
                // The warning carries the entry and the resolver's message; the loop continues
                // with the remaining entries.
                getFeedback().warn(formatLocalizedMessage("Hot_Property_Invalid_Message", e.getLocalizedMessage(), rv));
            } catch (SecurityException e) {
                getFeedback().warn(formatLocalizedMessage("Hot_Property_Invalid_Message", e.getLocalizedMessage(), rv));
            }
        }

        return convertedValue;
    }

    @Override
    public String toString(Object v) {
        // Produces a quoted list of host names, for example "a,b"; a null set gives just the two
        // quotes. Set iteration order decides the order of the names, and getHostName may perform
        // a reverse lookup.
        StringBuilder result = new StringBuilder();

        result.append('"');

        if (v != null) {
            Iterator i = ((Set)v).iterator();
            String sep = "";

            while (i.hasNext()) {
                result.append(sep);
                sep = ",";
                result.append(((InetAddress)i.next()).getHostName());
            }
        }

        result.append('"');

        return result.toString();
    }

}
