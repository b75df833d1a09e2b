package com.dorratra.rave.spec;

import java.io.Serializable;

/**
 * A resource seen by a data source: its name, owner, value and metadata.
 */
public interface IContent extends Serializable {
    public String getResourceName();

    public String getResourceOwner();

    public IContentValue getResourceValue();

    public IDataSourceInstance getDataSourceInstance();

    /**
     * @return the change from priorContent to this content
     * @throws InvalidContent if priorContent is not of the same kind
     */
    public IContentChange getChange(long changeDetectionTime, IContent priorContent) throws InvalidContent;

    public IContentSummary getContentSummary();

    public boolean hasMetadata();

    public IContentMetadataItem[] getMetadata();
}
