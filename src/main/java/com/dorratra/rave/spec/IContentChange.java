package com.dorratra.rave.spec;

import java.io.Serializable;

/**
 * The change between two versions of a content, with its metadata differences.
 */
public interface IContentChange extends Serializable {
    public boolean hasMetadata();

    public IContentMetadataItemChange[] getContentMetadataChange();

    public IContent getPreviousContent();

    public IContent getLaterContent();

    public long getChangeDetectionTime();
}
