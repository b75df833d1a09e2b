/*
 * Describes one data source by name, display name, type, agent name and deletion support, and
 * keeps instances canonical so that one object stands for each combination of name, type and
 * agent. The static get factory builds a candidate, and checkForDup returns an already known
 * instance, first from FindDBObjects and then from a static registry, registering the candidate
 * with interned strings if none is found; readResolve runs the same check after deserialization.
 * Equality, hashing and the lazily built Key use only name, type and agent, so the display name
 * and deletion support of a later duplicate are dropped in favour of the first one registered.
 */
package com.dorratra.rave.spec;

import com.dorratra.rave.utils.HashCodeUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements an actual instance of a data source.
 * <p>
 * Implements a simple <code>IDataSourceInstance</code>.
 */
public class DataSourceInstance implements IDataSourceInstance, Externalizable {
    private static final long           serialVersionUID = 2;
    /**
     * Header written before the fields so that readExternal can tell versioned streams from legacy
     * ones whose first string is the name.
     */
    private static final String         VERSION_STRING   = "\nCD_VERSION&*\n";

    /**
     * Registry used as a set, in which each canonical instance maps to itself; it is guarded by
     * synchronizing on the map, and nothing here removes entries.
     */
    private static final Map            dataSources = new HashMap();

    private String                      dsName;
    private String                      dsDisplayName;
    private String                      dsType;
    private String                      agentName;
    private boolean                     deletionSupport;

    /**
     * Built lazily by getKey and not serialized, so a deserialized instance rebuilds it on first
     * use.
     */
    private transient Key fKey;

    public DataSourceInstance() {
    }

    private DataSourceInstance(String name, String displayName, String type, String agentName, boolean deletionSupport) {
        dsName = name;
        dsDisplayName = displayName;
        dsType = type;
        this.agentName = agentName;
        this.deletionSupport = deletionSupport;
    }

    /**
     * {@inheritDoc}
     */
    public void writeExternal(ObjectOutput oo) throws IOException {
        // Writes the header, version 2, then the fields; a null display name is written as the
        // name, so readExternal always gets a value. writeUTF rejects a null name, type or agent.
        oo.writeUTF(VERSION_STRING);
        oo.writeLong(2);
        oo.writeUTF(dsName);
        oo.writeUTF(dsDisplayName != null ? dsDisplayName : dsName);
        oo.writeUTF(dsType);
        oo.writeUTF(agentName);
        oo.writeBoolean(deletionSupport);
    }

    /**
     * {@inheritDoc}
     */
    public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException {
        String tmpString = oi.readUTF();
        if (tmpString.equals(VERSION_STRING)) {
            long version = oi.readLong();

            // Any other version number fails the read with ClassNotFoundException rather than
            // guessing the layout.
            if (version != 2) {
                throw new ClassNotFoundException("Unknown serialVersionUID for DataSourceInstance: " + version);
            }
            dsName = oi.readUTF().intern();
            dsDisplayName = oi.readUTF().intern();
        } else {
            // Legacy format without version header: the first string is the name
        	dsName = tmpString.intern();
        	dsDisplayName = dsName;
        }

        // Strings are interned on read, matching what intern() does for instances created through
        // get.
        dsType = oi.readUTF().intern();
        agentName = oi.readUTF().intern();
        deletionSupport = oi.readBoolean();
    }

    /**
     * Interns every string so that equal values share one String object, and replaces a null
     * display name with the name; called only when a new instance is registered.
     */
    private void intern() {
    	dsName = dsName.intern();
    	if (dsDisplayName == null) dsDisplayName = dsName;
    	else dsDisplayName = dsDisplayName.intern();
    	dsType = dsType.intern();
    	agentName = agentName.intern();
    }

    private DataSourceInstance checkForDup() {
		// FindDBObjects.getDBObject is asked first with this instance's key; a non-null result is
		// returned as the canonical object without touching the registry.
		DataSourceInstance oldInstance = (DataSourceInstance) FindDBObjects.getDBObject((Comparable) getKey(), IDataSourceInstance.class, this);
		if (oldInstance != null) return oldInstance;

		// Lookup and insertion happen under one lock, so two threads creating the same data source
		// end up with one registered instance; for example, calling get twice with name "db", type
		// "jdbc" and agent "a1" returns the same object even if the second call passes a different
		// display name.
		synchronized (dataSources) {
			oldInstance = (DataSourceInstance) dataSources.get(this);
			if (oldInstance == null) {
				intern();
				dataSources.put(this, this);
				oldInstance = this;
			}
		}
		return oldInstance;
	}

    public static final DataSourceInstance get(String name, String displayName, String type, String agentName, boolean deletionSupport) {
        return new DataSourceInstance(name, displayName, type, agentName, deletionSupport).checkForDup();
    }

    /* (non-Javadoc)
     * @see com.dorratra.rave.spec.IDataSourceInstance#getName()
     */
    public String getName() {
        return dsName;
    }

    /* (non-Javadoc)
     * @see com.dorratra.rave.spec.IDataSourceInstance#getDisplayName()
     */
    public String getDisplayName() {
        if (dsDisplayName == null) return dsName;
        else return dsDisplayName;
    }

    /* (non-Javadoc)
     * @see com.dorratra.rave.spec.IDataSourceInstance#getType()
     */
    public String getType() {
        return dsType;
    }

    /* (non-Javadoc)
     * @see com.dorratra.rave.spec.IDataSourceInstance#getAgentName()
     */
    public String getAgentName() {
        return agentName;
    }

    /* (non-Javadoc)
     * @see com.dorratra.rave.spec.IDataSourceInstance#deletionSupport()
     */
    public boolean deletionSupport() {
        return deletionSupport;
    }

    /**
     * {@inheritDoc}
     * @see java.lang.Object#equals(Object)
     */
    public boolean equals(Object other) {
        if (this == other) return true;
        
        // Compares only name, type and agent; the display name and deletion support do not count.
        if (other instanceof DataSourceInstance) {
            DataSourceInstance otherDataSourceInstance = (DataSourceInstance) other;
            return ((dsName.equals(otherDataSourceInstance.dsName)) &&
                    (dsType.equals(otherDataSourceInstance.dsType)) &&
                    (agentName.equals(otherDataSourceInstance.agentName))
                    );
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized Serializable getKey() {
    	// Synchronized so the key is built once per instance; its fields match those that equals
    	// compares.
    	if (fKey == null) {
    		fKey = new Key(dsName, dsType, agentName);
    	}
        return fKey;
    }

    /**
     * {@inheritDoc}
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
       // Hashes the same three fields that equals compares, keeping the two consistent.
       int code = HashCodeUtils.accumulateHashCode(agentName.hashCode(), dsName);
       code = HashCodeUtils.accumulateHashCode(code, dsType);
       return code;
    }

    /**
     * {@inheritDoc}
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return dsName + "/" + dsType + "@" + agentName;
    }

    /**
     * Replaces each deserialized object with the canonical instance, so references read from a
     * stream match those created by get.
     */
    private Object readResolve() {
    	return checkForDup();
    }

    /**
     * Comparable key over name, type and agent, used for the FindDBObjects lookup in checkForDup.
     */
    private static final class Key implements Serializable, Comparable {
        private static final long serialVersionUID = 1;
        private String  fName;
        private String  fType;
        private String  fAgentName;
        
        private Key(String name, String type, String agentName) {
            fName = name;
            fType = type;
            fAgentName = agentName;
       }

        /**
         * {@inheritDoc}
         * @see java.lang.Object#equals(Object)
         */
        public boolean equals(Object other) {
            if (this == other) return true;

            if (other instanceof Key) {
                Key otherKey = (Key) other;
                return ((fName.equals(otherKey.fName)) &&
                        (fType.equals(otherKey.fType)) &&
                        (fAgentName.equals(otherKey.fAgentName))
                        );
            }

            return false;
        }

        /**
         * {@inheritDoc}
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "Key for: " + fName + "/" + fType + "@" + fAgentName;
        }

        /**
         * {@inheritDoc}
         * @see java.lang.Object#hashCode()
         */
        public int hashCode() {
           int code = HashCodeUtils.accumulateHashCode(fAgentName.hashCode(), fName);
           code = HashCodeUtils.accumulateHashCode(code, fType);
           return code;
        }

        /**
         * {@inheritDoc}
         * @see java.lang.Comparable#compareTo(java.lang.Object)
         */
        public int compareTo(Object other) {
        	// Orders by name, then type, then agent name; for example ("a","x","z") sorts before
        	// ("a","y","b") because the types decide once the names tie. A non-Key argument throws
        	// ClassCastException.
        	Key otherDS = (Key) other;
            int value = fName.compareTo(otherDS.fName);
            if (value == 0) {
                value = fType.compareTo(otherDS.fType);
                if (value == 0) {
                    value = fAgentName.compareTo(otherDS.fAgentName);
                }
            }
            return value;
        }
    }

}
