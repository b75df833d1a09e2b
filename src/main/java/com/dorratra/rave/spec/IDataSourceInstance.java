package com.dorratra.rave.spec;

import java.io.Serializable;

/**
 * A configured data source instance of an agent: its name, display name and type.
 */
public interface IDataSourceInstance extends Serializable {
    public String getName();

    public String getDisplayName();

    public String getType();

    public String getAgentName();

    public boolean deletionSupport();

    public Serializable getKey();
}
