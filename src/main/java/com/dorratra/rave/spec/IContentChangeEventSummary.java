package com.dorratra.rave.spec;

import java.io.Serializable;

/**
 * An addition, modification or deletion of a resource, without its content value.
 */
public interface IContentChangeEventSummary extends Serializable {
    public long getDetectionTimestamp();

    public long getChangeTimestamp();

    public boolean isChangeTimestampAvailable();

    public IContentSummary getContentSummary();

    public String getResourceName();

    public Class getResourceType();

    public String getResourceOwner();

    public IDataSourceInstance getDataSourceInstance();

    public boolean isDeletionEvent();

    public boolean isModificationEvent();

    public boolean isAdditionEvent();

    /**
     * @param changeType a bit mask: 1 addition, 2 deletion, 4 modification
     * @return true when this event's kind is in the mask
     */
    public boolean changeTypeMatches(int changeType);
}
