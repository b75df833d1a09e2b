package com.dorratra.rave.spec;

import java.io.Serializable;

/**
 * An addition, modification or deletion of a resource, with the content after the change.
 */
public interface IContentChangeEvent extends Serializable {
    public IContentChangeEventSummary getContentChangeEventSummary();

    public long getDetectionTimestamp();

    public long getChangeTimestamp();

    public boolean isChangeTimestampAvailable();

    /** @return the content after the change; null for a deletion */
    public IContent getContent();

    public IContentChange getChange(IContent priorContent) throws InvalidContent;

    public String getResourceName();

    public Class getResourceType();

    public IDataSourceInstance getDataSourceInstance();

    public boolean isAdditionEvent();

    public boolean isDeletionEvent();

    public boolean isModificationEvent();
}
