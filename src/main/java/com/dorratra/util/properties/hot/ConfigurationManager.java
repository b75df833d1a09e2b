package com.dorratra.util.properties.hot;

import com.ca.apm.agentmgr.core.result.PropertyAgentMgrResult;
import com.dorratra.util.IComparer;
import com.dorratra.util.IConfigurationListener;
import com.dorratra.util.Sorter;
import com.dorratra.util.StringUtils;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.feedback.SeverityLevel;
import com.dorratra.util.properties.IndexedProperties;
import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.wilyassert.Assertion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Slightly different from the normal Properties object because there is
 * a 'pending' and 'set' state for properties. This is because some properties
 * need to be synchronized, and might have to await others to be set before we
 * know the new state is valid. This happens in property sets. If there is an
 * error with one property, the others need to be able to be backed out.
 * Individual validation should occur as early as possible, and if an
 * individual property is not correct, it should not be candidate to be set.
 *
 */
public class ConfigurationManager implements PropertyGroupChangeHelper, IConfigurationListener {

    private final IModuleFeedbackChannel feedback;

    private final IStringLocalizer localizer;

    private final Map configurationProperties = new HashMap();

    private final Set configurationPropertySets = new HashSet();

    private final Properties rawProperties = new Properties();

    //Delegate used for onChange notifications
    private final PropertyGroupChangeHelper propertyGroupHandler;

    /**
     * Constructor
     *
     * @param initialProps - properties to initialize the object
     * @param feedback - interface to provide user/admin/developer feedback
     * @param localizer - interface to provide message localization
     * @throws NullPointerException - if feedback or localizer is null
     */
    public ConfigurationManager(IModuleFeedbackChannel feedback, IStringLocalizer localizer, IndexedProperties initialProps) {
        // Both are needed for every warning path, so they are checked before any state is built.
        if (feedback == null || localizer == null) {
            throw new NullPointerException();
        }

        this.feedback = feedback;
        this.localizer = localizer;
        // Listener registration and change notification are delegated to this helper, created from
        // the same initial properties.
        propertyGroupHandler = new BasicPropertyGroupChangeHelper(initialProps);
        saveRawProperies(initialProps);
    }


    /**
     * Add a property to be managed and initialize it from the raw properties.
     * @param cp - the property to be added
     */
    public final void add(ConfigurationProperty cp) {
        add(cp, true);
    }

    /**
     * Add a {@link ConfigurationProperty} to <code>this</code>.
     * @param cp - the {@link ConfigurationProperty} to add
     * @param initialize - <code>true</code> if the {@link ConfigurationProperty}
     * should be initialized. If <code>false</code>, it is the responsibility
     * of calling code to initialize the property.
     */
    public final void add(ConfigurationProperty cp, boolean initialize) {
        if (cp == null) {
            return;
        }
        boolean initializeValue = false;
        synchronized (this) {
            String name = cp.getName();
            // A second add with the same name keeps the first registered instance; if the two are
            // not equal, only an assertion is raised and the new one is ignored, though it may
            // still be initialized below.
            if (configurationProperties.containsKey(name)) {
                if (!cp.equals(configurationProperties.get(name))) {
                    Assertion.wilyAssert("Attempt to add duplicate ConfigurationProperty for '" + name + "'");
                }
            } else {
                configurationProperties.put(name, cp);
            }
            // Initialization reads the stored raw properties with useDefaultOnError true, so a bad
            // or missing value falls back to the default instead of leaving the property unset.
            if (initialize && processProperty(cp, rawProperties, true)) {
                // A fixed property is not pushed through setValueAndLog here; only non-fixed
                // properties are applied when they pass processing.
                if (!(cp).isFixed()) {
                    initializeValue = true;
                }
            }
        }
        // The value is applied outside the synchronized block, after the property has been
        // registered under the lock.
        if (initializeValue) {
            cp.setValueAndLog();
        }
    }

    /**
     * Add a {@link ConfigurationPropertySet} to <code>this</code>
     * @param cps - the {@link ConfigurationPropertySet} to add
     * @param initialize - <code>true</code> if the values should be set to the
     * raw property values or the defaults.
     */
    public final synchronized void add(ConfigurationPropertySet cps, boolean initialize) {

        // Adding a set that is already present does nothing, including no re-initialization.
        if (cps == null || configurationPropertySets.contains(cps)) {
            return;
        }

        //Add the set to the internal storage
        configurationPropertySets.add(cps);

        //Loop to add all the configuration properties in the set
        Iterator i = cps.iterator();
        while (i.hasNext()) {
            // Properties are added without individual initialization so the whole set can be
            // initialized together through processConfiguration, which also validates the set.
            add((ConfigurationProperty)i.next(), false);
        }

        if (initialize) {
            processConfiguration(rawProperties, true);
        }

    }

    /**
     * Remove a {@link ConfigurationProperty} from <code>this</code>.
     * Removes the property from the internal storage, but does NOT reset the
     * property to the default value.
     * @param cp - the property to remove
     */
    public final synchronized void remove(ConfigurationProperty cp) {
        if (cp == null) {
            return;
        }
        String name = cp.getName();
        // Only the name mapping is dropped; the property keeps its current value and any set still
        // holding it may still set it.
        configurationProperties.remove(name);
    }

    /**
     * Remove a {@link ConfigurationPropertySet} from <code>this</code>.
     * @param cps
     * @param removeConfigurationProperties - <code>true</code> if the properties in the
     * set should be removed
     */
    public final synchronized void remove(ConfigurationPropertySet cps, boolean removeConfigurationProperties) {
        if (cps == null) {
            return;
        }
        //remove the set
        configurationPropertySets.remove(cps);

        //Unless we are asked to also remove the properties, they remain here
        if (removeConfigurationProperties) {
            //Loop to remove all the configuration properties in the set
            Iterator i = cps.iterator();
            while (i.hasNext()) {
                remove((ConfigurationProperty)i.next());
            }
        }
    }

    /**
     * Set the default value of an existing property.
     * @param name - the name of the property to be changed
     * @param newDefaultValue
     * @see com.dorratra.util.properties.hot.ConfigurationProperty#setDefaultValue
     */
    public final synchronized void setDefaultValue(String name, Object newDefaultValue) {
        ConfigurationProperty cp = (ConfigurationProperty)configurationProperties.get(name);
        if (cp != null) {
            cp.setDefaultValue(newDefaultValue);
        } else {
            // An unknown name is reported by assertion and otherwise ignored.
            Assertion.wilyAssert("setDefaultValue ignored: property '" + name + "' not found");
        }
    }

    /**
     * Entry point for a change in property values. This will trigger the
     * entire processing that ensures that property values are verified and
     * updated.
     * @see com.dorratra.util.IConfigurationListener#onChange(com.dorratra.util.properties.IndexedProperties)
     */
    @Override
    public final synchronized void onChange(IndexedProperties newProps) {
        Map currentProps = new HashMap();
        // The indexed properties are copied into a plain map so processing works on a snapshot
        // separate from the caller's object.
        currentProps.putAll(newProps);
        processConfiguration(currentProps, false);

        // Store the new properties. We want to keep a record
        // of what is actually in the file.
        saveRawProperies(newProps);


        //notify the listeners
        propertyGroupHandler.onChange(newProps);
    }

    /**
     * Do the complete work of updating the managed properties with the input
     * properties. If there is an invalid propery, it may be set to the default
     * value, according to the property. Individual properties will be set or not,
     * independently, but property sets are an exception. Property sets may be
     * atomic regarding setting all or none.
     * @param newProps - the properties to read to update the managed properties
     * @param initialize - <code>true</code> if the properties should be initialized.
     * During initialization, a property will be set to the default value if any
     * errors are present. This guarantees all properties are set to a valid value.
     */
    private final void processConfiguration(Map newProps, boolean initialize) {
        // Work on copies so that rejecting a property or set during this pass never removes it
        // from the managed collections; only this pass's candidates shrink.
        Map candidateProperties = new HashMap(configurationProperties);
        Set candidatePropertySets = new HashSet(configurationPropertySets);

        // Order matters: single properties are checked first, then sets may reject more
        // properties, then survivors are set, then defaults, and sets go last so a set never sees
        // a half-applied state.
        Map rejectedProperties = processProperties(candidateProperties, newProps);
        processPropertySets(candidatePropertySets, candidateProperties, rejectedProperties);
        setProperties(candidateProperties);
        if (initialize) {
            //This will set the new value to the default and set the property
            setPropertiesToDefault(rejectedProperties);
        }
        //This goes last, only if all the singleton properties have been set
        setPropertySets(candidatePropertySets);
    }

    /**
     * Process all the input properties. If a property cannot be set,
     * remove it from the set of candidate properties, outside any loop over
     * property sets.
     *
     * @param candidateProperties
     * @param newProps
     * @return A map of rejected properties
     */
    private final Map processProperties(Map candidateProperties, Map newProps) {
        Iterator i = candidateProperties.values().iterator();
        HashMap result = new HashMap();
        while (i.hasNext()) {
            ConfigurationProperty cp = (ConfigurationProperty)i.next();
            if (!processProperty(cp, newProps, false)) {
                //Remove the rejected property from the candidates
                i.remove();
                //We must save rejected properties so that changes can be backed out
                //because they affected other properties in one or more sets
                result.put(cp.getName(), cp);
            }
        }
        return result;
    }

    /**
     * Try to set the new value of a property, updating the value supplier
     * if the new value differs from the internal one. Even if there is no
     * change, return success.
     * @param cp - the property to update
     * @param newProps - raw new property values
     * @param useDefaultOnError - <code>true</code> if the property should be
     * set to the default if there is an error setting or validating the new value
     * @return <code>true</code> if the property should be set
     */
    private final boolean processProperty(ConfigurationProperty cp, Map newProps, boolean useDefaultOnError) {
        return cp.isIndexed() ? processIndexedProperty(cp, newProps, useDefaultOnError) : processSimpleProperty(cp, newProps, useDefaultOnError);
    }

    /**
     * Process a simple property as opposed to an indexed one.
     *
     * @param cp
     * @param newProps
     * @param useDefaultOnError - <code>true</code> if the default should be
     * set if there is an error.
     * @return <code>true</code> if the property is set. This will be the value
     * read, or the default if a problem encountered with the value from the file.
     */
    private final boolean processSimpleProperty(ConfigurationProperty cp, Map newProps, boolean useDefaultOnError) {
        String name = cp.getName();

        String rawValue = (String)newProps.get(name);
        Object newValue;

        boolean setToDefault = false;

        if (newProps.containsKey(name)) {
            try {
                newValue = cp.convert(rawValue);

                // A null conversion result is only an error when the property does not accept
                // null; control then falls through to the default handling at the end.
                if (newValue == null && !cp.isNullValid()) {
                    if (!cp.isSilent()) {
                        log(SeverityLevel.WARN, cp, "Hot_Property_Invalid_Message", null, cp.toString(rawValue));
                    }
                    // We'll use the default value below if appropriate
                } else {
                    // An unchanged value is not treated as a change.
                    if (cp.isInitialized() && cp.valueEquals(newValue)) {
                        return true;
                    }

                    // A disallowed change still returns true: the property stays at its current
                    // value and is not treated as rejected, so sets containing it are not rejected
                    // either.
                    if (cp.isInitialized() && !isChangeAllowed(cp, newValue)) {
                        return true;
                    }

                    // The init value is updated before validation, so a value that is allowed but
                    // later fails validate still becomes the recorded init value.
                    cp.setInitValue(newValue);   //In this case, the change is allowed, so we can count this as the new initialized value

                    if (isPropertyChangeValid(cp, newValue)) {
                        cp.setNewValue(newValue);
                        return true;
                    }
                }
            } catch (IllegalArgumentException iae) {
                if (!cp.isSilent()) {
                    log(SeverityLevel.WARN, cp, "Hot_Property_Invalid_Message", iae.getMessage(), cp.toString(rawValue));
                }
            } catch (NullPointerException npe){
                if (!cp.isSilent()) {
                    log(SeverityLevel.WARN, cp, "Hot_Property_Invalid_Message", npe.getMessage(), cp.toString(rawValue));
                }
            }
        } else {
            // Only a key that is absent from the input can request the default; a present but
            // invalid value relies on useDefaultOnError instead.
            setToDefault = shouldSetToDefault(cp);
        }

        return setNewValueToDefault(cp, useDefaultOnError, setToDefault);
    }


    /**
     * Process a potentially indexed property.
     * This indicates that there may be an indexed list of values to be read.
     *
     * @param cp - the property to be processed
     * @param newProps - the new properties as loaded
     * @param useDefaultOnError - <code>true</code> if the default should be
     * set if there is an error.
     * @return <code>true</code> if the property is to be set. This will be the value
     * read, or the default if a problem encountered with the value from the file.
     */
    private final boolean processIndexedProperty(ConfigurationProperty cp, Map newProps, boolean useDefaultOnError) {

        // Indexed entries are keys of the form name.N, for example "x.2" and "x.10" for property
        // "x"; they are sorted by N, so the list order becomes 2 then 10, not the order the keys
        // were read in.
        String namePrefix = cp.getName()+".";
        int namePrefixLength = namePrefix.length();

        boolean propertyOK = true;
        boolean propertyValuesFound = false; //Keep track of whether any index values found
        boolean setToDefault = false;

        List indexedValues = new ArrayList();

        Iterator i = newProps.keySet().iterator();
        while(i.hasNext()) {
            String propName = (String)i.next();
            if (propName.startsWith(namePrefix)) {
                propertyValuesFound = true;  //We found at least one value
                boolean valueOK = true;
                String rawValue = (String)newProps.get(propName);
                int index = 0;
                //Parse the index that follows the name prefix
                try {
                    // A suffix that is not an integer, such as "x.a", marks the whole indexed
                    // property invalid, not just that entry.
                    index = Integer.parseInt(propName.substring(namePrefixLength));
                } catch (NumberFormatException e) {
                    valueOK = false;
                    propertyOK = false;
                    if (!cp.isSilent()) {
                        String msg = localizer.IStringLocalizer_getFormattedLocalizedString("Hot_Property_Invalid_Indexed_Property_Name_Message", new String[]{propName, rawValue});
                        feedback.log(SeverityLevel.WARN,msg);
                    }
                }

                if (valueOK) {
                    try {
                        Object newValue = cp.convert(rawValue);
                        if (newValue == null && !cp.isNullValid()) {
                            propertyOK = false;
                            if (!cp.isSilent()) {
                                log(SeverityLevel.WARN, cp, propName, "Hot_Property_Invalid_Message", null, cp.toString(rawValue));
                            }
                            // We'll use the defaults below
                        } else {
                            // Duplicate indexes are all kept; the comparer only orders by index,
                            // so their relative order after sorting is not fixed by this code.
                            indexedValues.add(new IndexedValue(index, newValue));
                        }
                    } catch (NumberFormatException nfe) {
                        propertyOK = false;
                        if (!cp.isSilent()) {
                            log(SeverityLevel.WARN, cp, propName, "Hot_Property_Invalid_Message", nfe.getMessage(), cp.toString(rawValue));
                        }
                    } catch (IllegalArgumentException iae) {
                        propertyOK = false;
                        if (!cp.isSilent()) {
                            log(SeverityLevel.WARN, cp, propName, "Hot_Property_Invalid_Message", iae.getMessage(), cp.toString(rawValue));
                        }
                    } catch (NullPointerException npe) {
                        propertyOK = false;
                        if (!cp.isSilent()) {
                            log(SeverityLevel.WARN, cp, propName, "Hot_Property_Invalid_Message", npe.getMessage(), cp.toString(rawValue));
                        }
                    }
                }
            }
        }

        // Any single bad entry rejects the whole list; a partial list is never applied. With no
        // entries at all, the default handling below applies.
        if (propertyOK && propertyValuesFound) {
            IndexedValue[] indexedValuesArray = (IndexedValue[])indexedValues.toArray(new IndexedValue[]{});
            Sorter.sort(indexedValuesArray, new IndexedValueComparer());

            List newValues = new ArrayList(indexedValuesArray.length);
            for(int p = 0; p < indexedValuesArray.length; p++) {
                newValues.add(indexedValuesArray[p].value);
            }

            // An unchanged list is not treated as a change.
            if (cp.isInitialized() && cp.valueEquals(newValues)) {
                return true;
            }
            if ((!cp.isInitialized() || isChangeAllowed(cp, newValues)) && isPropertyChangeValid(cp, newValues)) {
                cp.setNewValue(newValues);
                return true;
            }
        }
        // no property value found at all
        if (!propertyValuesFound) {
            setToDefault = shouldSetToDefault(cp);
        }

        return setNewValueToDefault(cp, useDefaultOnError, setToDefault);
    }


    /**
     * The default is not needed when the property already holds it, or when a change to it would
     * be refused because the property is fixed or not hot; an uninitialized property always needs
     * it.
     */
    private final boolean shouldSetToDefault(ConfigurationProperty cp) {
        if (cp.isInitialized() && (cp.valueEquals(cp.getDefaultValue()) || !isChangeAllowed(cp, cp.getDefaultValue()))) {
            return false;
        } else {
            return true;
        }
    }



    private final boolean setNewValueToDefault(ConfigurationProperty cp, boolean useDefaultOnError, boolean setToDefault) {

        // We don't want to say the default is valid if it has the same value as
        // the initValue, even if not preset (since get() would actually change from the initValue to
        // the default if the property is invalid).
        Object defaultValue = cp.getDefaultValue();
        // An initialized property already at its default counts as successfully set, so it is not
        // rejected and does not cause its sets to be rejected.
        if (cp.isInitialized() && cp.valueEquals(defaultValue)) {
            return true;
        }
        // An uninitialized property takes the default only when errors may fall back to it; an
        // initialized one only when a missing key asked for it. The default itself must still
        // validate.
        if ((!cp.isInitialized() && useDefaultOnError) || setToDefault) {
            if (isPropertyChangeValid(cp, defaultValue)) {
                cp.setNewValueToDefault();
                return true;
            }
        }
        // False marks the property as rejected; the caller removes it from the candidates and
        // records it so sets containing it can be backed out.
        return false;
    }

    /**
     * Validate the new value.
     * @param cp - the property to check
     * @param newValue - set to this value if <code>true</code> and the value differs
     * from the set value
     * @return <code>true</code> if the property change is valid
     * @see com.dorratra.util.properties.hot.ConfigurationProperty#validate(java.lang.Object)
     */
    private final boolean isPropertyChangeValid(ConfigurationProperty cp, Object newValue) {
        boolean changeValid = false;
        //Verify property changes
        if (isChangeAllowed(cp, newValue)) {
            String detail = null;
            try {
                changeValid = cp.validate(newValue);
            } catch (IllegalArgumentException iae) {
                detail = iae.getMessage();
            } catch (NullPointerException npe) {
                detail = npe.getMessage();
            }
            // A validate that throws IllegalArgumentException or NullPointerException is treated
            // as a failed validation, with the exception message as detail.
            if (!changeValid && !cp.isSilent()) {
                log(SeverityLevel.WARN, cp, "Hot_Property_Invalid_Message", (detail == null) ? "" : detail, cp.toString(newValue));
            }
        }
        return changeValid;
    }

    /**
     * Check if property change is allowed.
     * @param cp - the property to check
     * @param newValue - the new value to set;
     * @return <code>true</code> if the property change is valid
     */
    private final boolean isChangeAllowed(ConfigurationProperty cp, Object newValue) {
        // Before the first value is set, fixed and non-hot flags do not apply.
        if (!cp.isInitialized()) {
            //always OK to set the value the first time
            return true;
        }
        if (cp.isFixed()) {
            if (!cp.isSilent()) {
                log(SeverityLevel.WARN, cp, "Hot_Property_Fixed_Change_Attempt_Message", null, cp.toString(newValue));
            }
            return false;
        }
        if (!cp.isHot()) {
            // Setting a non-hot property to its init value is refused silently; only a real change
            // attempt is logged.
            if (!cp.isSilent() && !cp.isInitValue(newValue)) {
                log(SeverityLevel.WARN, cp, "Not_Hot_Property_Change_Attempt_Message", null, cp.toString(newValue));
            }
            return false;
        }
        return true;
    }


    /**
     * Process all the available property sets. Reject sets that do not have all
     * of:
     * 1) all properties set to a valid state, and
     * 2) the verify method return <code>true</code>.
     * If we attempt to process a set after a constituent property has been
     * set to the default value (because it was not valid in the input), the set
     * is removed if the property requires it.
     * @param candidatePropertySets - this is an iterator over candidate configuration
     * property sets.
     * @param candidateProperties - the set of currently valid properties
     * @param rejectedProperties - properties removed from the valid set of
     * new properties. It is necessary to remove an entire set if a property
     * cannot be set.
     */
    private final void processPropertySets(Set candidatePropertySets, Map candidateProperties, Map rejectedProperties) {
        Iterator i = candidatePropertySets.iterator();
        while (i.hasNext()) {
            ConfigurationPropertySet cps = (ConfigurationPropertySet)i.next();
            boolean setOK = true;
            boolean setAffected = false;

            //check that each of its properties is OK
            Iterator cpi = cps.iterator();
            // The loop stops at the first rejected property once the set has been rejected, since
            // rejectSet has already handled all its members.
            while(cpi.hasNext() && setOK) {
                ConfigurationProperty cp = (ConfigurationProperty)cpi.next();
                String propName = cp.getName();
                // A rejected member rejects the whole set only if the set asks for that; otherwise
                // the remaining members are still checked and may be set.
                if (rejectedProperties.containsKey(propName)) {
                    //If the property has been rejected,
                    //we must either reject this set, or allow others to be set.
                    if (cps.rejectValidPropertyChangesWhenSetRejected()) {
                        //reject the entire set
                        i.remove();
                        rejectSet(cps, SeverityLevel.WARN, "Hot_Property_Prop_Failed_Reject_Others", propName, candidateProperties, rejectedProperties);
                        setOK = false;
                    }
                    //otherwise, ignore the failure of this one property
                } else {
                    if (candidateProperties.containsKey(propName)) {
                        // A set counts as affected only if at least one of its members is still a
                        // candidate, that is, actually being set in this pass.
                        setAffected = true;
                    }
                }
            }
            //At this point we know if the property set is OK,
            //and if it is, whether its elements are being set.
            if (setOK) {
                if (setAffected) {
                    //If we are here, then no field caused the set to be rejected
                    //If the set does not validate, remove it from the iteration
                    //of sets to be set
                    boolean setValid = false;
                    String detail = null;
                    try {
                        // Only IllegalArgumentException is caught here; other exceptions from
                        // validate propagate out of processConfiguration.
                        setValid = cps.validate();
                    } catch (IllegalArgumentException iae) {
                        detail = iae.getMessage();
                    }
                    if (!setValid) {
                        i.remove();
                        // An empty or null detail selects the message without detail.
                        String msgKey = StringUtils.isEmpty(detail) ? "Hot_Property_Set_Validate_Failed_No_Detail_Message" : "Hot_Property_Set_Validate_Failed_With_Detail_Message";
                        rejectSet(cps, SeverityLevel.WARN, msgKey, detail, candidateProperties, rejectedProperties);
                    }
                } else {
                    //If we are here, there is no property being updated, and
                    //the set should not be set.
                    i.remove();
                }
            }
        }
    }

    /**
     * Remove a set because it cannot be properly set.
     * Remove the properties too, otherwise, they will be set even though the
     * set is not.
     * @param cps - the rejected property set
     * @param errMsg - the message key to get a message about the failure
     * @param reason - the reason for the failure. may be <code>null</code>
     * @param candidateProperties - the current list of candidate properties.
     * This is modified as a properties are removed because of the rejected set
     * @param rejectedProperties - the current list of properties that have had
     * to be set to their defaults becuase of a failure setting a particular
     * property.
     */
    private final void rejectSet(ConfigurationPropertySet cps, SeverityLevel severity, String errMsg, String reason, Map candidateProperties, Map rejectedProperties) {
        //remove all its properties from the candidates
        Iterator cpi = cps.iterator();
        int nIgnored = 0;
        StringBuilder ignoredNames = new StringBuilder();
        String sep = "";
        while (cpi.hasNext()) {
            ConfigurationProperty cp = (ConfigurationProperty)cpi.next();
            String name = cp.getName();
            // Only members still among the candidates are counted and named in the message;
            // members that were already rejected are left out of the count.
            if (candidateProperties.remove(name) != null) {
                nIgnored += 1;
                ignoredNames.append(sep);
                sep = ",";
                ignoredNames.append(name); //Names might be missing if the underlying property has already been removed.
            }
            //Any property that is part of a rejected set is placed into the map
            //of rejected properties. This allows the value of the property to
            //be updated in this map. Maps will be stale, otherwise.
            rejectedProperties.put(cp.getName(), cp);
        }
        //Find the singular or plural message
        log(severity, errMsg, reason, ((nIgnored == 1) ? "Hot_Property_Singular" : "Hot_Property_Plural"), ignoredNames.toString());
    }

    /**
     * Set all the new property values.
     * @param candidateProperties - the set of candiate properties to be set
     */
    private final void setProperties(Map candidateProperties) {
        Iterator i = candidateProperties.values().iterator();
        while(i.hasNext()) {
            ConfigurationProperty cp = (ConfigurationProperty)i.next();
            // Fixed properties are never set here, and initialized properties whose new value
            // equals the current one are skipped to avoid redundant setting and logging.
            if ((cp.isInitialized() && cp.valueEquals(cp.getNewValue())) || cp.isFixed()) {
                continue;   //same as previous or the property is fixed, so no need to set
            }
            cp.setValueAndLog();
        }
    }

    /**
     * Set all the previously rejected properties to their default values.
     * We must do this after processing correct values, because we attempted to
     * read and use them in property sets, etc.
     * @param rejectedProperties - the properties to be set to their default values.
     */
    private final void setPropertiesToDefault(Map rejectedProperties) {
        Iterator i = rejectedProperties.values().iterator();
        while (i.hasNext()) {
            ConfigurationProperty cp = (ConfigurationProperty)i.next();
            // The default is forced without validation, so every rejected property ends with a
            // value; this runs after setProperties because rejected values were still read while
            // the sets were checked.
            cp.setNewValueToDefault();
            cp.setValueAndLog();
        }
    }
    /**
     * Set all the new sets.
     * This occurs after everything has been validated because we do not want
     * to set some fields of a property set and not others. Some may validate
     * and be set, while others who are not part of a set can be affected.
     * @param candidatePropertySets - the property sets to be set
     */
    private final void setPropertySets(Set candidatePropertySets) {
        Iterator i = candidatePropertySets.iterator();
        while (i.hasNext()) {
            ConfigurationPropertySet cps = (ConfigurationPropertySet)i.next();
            //This handles individual properties and set fields.
            cps.set();
        }
    }

    /**
     * Replace the stored raw properties with a copy of the given ones.
     * @param newProps
     */
    private final void saveRawProperies(Map newProps) {
        // The lock is on rawProperties, not this object, so the copy is not interleaved with other
        // code that also locks rawProperties; a null input leaves it empty.
        synchronized(rawProperties) {
            //Remove old values
            rawProperties.clear();
            //Copy input values
            if (newProps != null) {
                rawProperties.putAll(newProps);
            }
        }
    }

    private final void log(SeverityLevel level, ConfigurationProperty cp, String messageKey, String reason, String value) {
        // An empty or null reason is passed as an empty string so the message format never
        // receives null.
        String msg = cp.formatLocalizedMessage(messageKey, (StringUtils.isEmpty(reason) ? "" : reason), value);
        feedback.log(level, msg);
    }


    /**
     * Format and log an error.

     * @param level - the severity of the logged error
     * @param cp - the property to be logged
     * @param propName - the name of the property, special for indexed properties
     * @param messageKey - the key to the mesage resource
     * @param reason - reason for the error, perhaps <code>null</code>
     * @param value - the invalid value
     */
    private final void log(SeverityLevel level, ConfigurationProperty cp, String propName, String messageKey, String reason, String value) {
        String msg = cp.formatLocalizedMessage(propName, messageKey, (StringUtils.isEmpty(reason) ? "" : reason), value);
        feedback.log(level, msg);
    }


    /**
     * Localize and log a message.
     * @param level - log level
     * @param messageKey - key for the message format resource
     * @param reason - key for the reason resource
     * @param propsKey - key for the properties resource
     * @param propNames - localized property names
     */
    private final void log(SeverityLevel level, String messageKey, String reason, String propsKey, String propNames) {
        // The singular or plural wording is looked up from its key before it is formatted into the
        // message.
        String props = localizer.IStringLocalizer_getLocalizedString(propsKey);
        String msg = localizer.IStringLocalizer_getFormattedLocalizedString(messageKey, new String[]{(StringUtils.isEmpty(reason) ? "" : reason), props, propNames});
        feedback.log(level, msg);
    }

    private class IndexedValue {
        public final int index;
        public final Object value;

        private IndexedValue(int index, Object value) {
            this.index = index;
            this.value = value;

        }
    }

    /**
     * Orders entries by index only, for the Sorter used on indexed values.
     */
    private class IndexedValueComparer implements IComparer {
        @Override
        public boolean lessThan(Object obj1, Object obj2) {
            if (((IndexedValue)obj1).index < ((IndexedValue)obj2).index) {
                return true;
            }
            return false;
        }

        @Override
        public boolean equalTo(Object obj1, Object obj2) {
            if (((IndexedValue)obj1).index == ((IndexedValue)obj2).index) {
                return true;
            }
            return false;
        }
    }

    public Map getProperties() {
        // The result is a new map, so callers can change it without touching the stored raw
        // properties.
        Map result = new HashMap();
        Iterator i = rawProperties.entrySet().iterator();
        while(i.hasNext()) {
            Map.Entry currVal = (Map.Entry)i.next();
            result.put(currVal.getKey(), currVal.getValue());
        }
        return result;
    }

    public String getProperty(String propName){
        return rawProperties.getProperty(propName);
    }
    
    
    /**
     * Only names already present in the raw properties are updated here; managed properties are
     * not reprocessed or validated by this method.
     */
    public final synchronized Map onChange(Map newProps, boolean batchProcess,String agentName,int resultType) {
    	Map propertiesCallBackResult = new HashMap();
    	Map errors = new HashMap();
    	Map warnings = new HashMap();
    	
    	//create result object
    	PropertyAgentMgrResult propertyResult = new PropertyAgentMgrResult(agentName,90,resultType);
    	
    	Iterator it = newProps.entrySet().iterator();
    	
    	while(it.hasNext()) {
    		Map.Entry prop = (Map.Entry)it.next();
    		String propName = (String)prop.getKey();
    		String propValue = (String)prop.getValue();
    		//if batch process then use the existing result object to add properties
    		if(!batchProcess) {
    			propertyResult = new PropertyAgentMgrResult(agentName,90,resultType);
    		} 
    		propertyResult.addProperty(propName, propValue);
    		// Known names are written into the raw properties immediately, so in batch mode
    		// entries before an unknown name remain changed.
    		if(rawProperties.containsKey(propName)) {
    			rawProperties.put(propName, propValue);
    		}else {
    			propertyResult.setStatus(107);
    			propertyResult.setVerboseCause("Hot_Property_Not_Exist");
    			// In batch mode the first unknown name ends processing, and the single shared
    			// result is returned with that failure; later properties are not applied.
    			if(batchProcess) {
        			propertiesCallBackResult.put(newProps, propertyResult);
        			return propertiesCallBackResult;
        		}
    		}
    		//if batch process then use the existing result object to put the new property
    		if(batchProcess) {
    			propertiesCallBackResult.put(newProps, propertyResult);
    		}else {
    			propertiesCallBackResult.put(propName, propertyResult);
    		}
    	}
    	return propertiesCallBackResult; 
    }
    
 

	@Override
	public boolean registerListener(PropertyGroupListner listener) {
		return propertyGroupHandler.registerListener(listener);
	}

	@Override
	public boolean removeListener(PropertyGroupListner listener) {
		return propertyGroupHandler.removeListener(listener);
	}
}
