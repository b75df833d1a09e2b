package com.dorratra.rave.spec;

import java.io.Serializable;

/**
 * What identifies a content and its version, without its value.
 */
public interface IContentSummary extends Serializable {
    /** @return the time of the change, or -1 when it is not known */
    public long getChangeTimestamp();

    public String getResourceName();

    public String getResourceOwner();

    public IDataSourceInstance getDataSourceInstance();

    public boolean hasMetadata();

    public IContentMetadataItem[] getMetadata();
}
