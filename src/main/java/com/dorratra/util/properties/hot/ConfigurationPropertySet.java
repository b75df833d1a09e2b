package com.dorratra.util.properties.hot;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A group of hot properties that change together: the {@link ConfigurationManager} sets
 * its members only if the set validates, then calls {@link #set()} to apply the combined value.
 */
public abstract class ConfigurationPropertySet {

    private final List properties;
    private final boolean rejectValidPropertyChangesWhenSetRejected;

    /**
     * @param properties - the members of the set
     * @param rejectValidPropertyChangesWhenSetRejected - <code>true</code> if a member that
     * cannot be set keeps the other members from being set too
     */
    protected ConfigurationPropertySet(ConfigurationProperty[] properties, boolean rejectValidPropertyChangesWhenSetRejected) {
        this.properties = Arrays.asList(properties);
        this.rejectValidPropertyChangesWhenSetRejected = rejectValidPropertyChangesWhenSetRejected;
    }

    /**
     * @return an iterator over the {@link ConfigurationProperty} members
     */
    public Iterator iterator() {
        return properties.iterator();
    }

    public boolean rejectValidPropertyChangesWhenSetRejected() {
        return rejectValidPropertyChangesWhenSetRejected;
    }

    /**
     * Checks the members' new values together.
     * @return <code>true</code> if the set may be set
     * @throws IllegalArgumentException with a message telling why the set is invalid
     */
    public abstract boolean validate();

    /**
     * Applies the set's combined value, after its members are set.
     */
    public abstract void set();
}
