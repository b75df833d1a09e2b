package com.dorratra.rave.spec;

import java.io.Serializable;

/**
 * A metadata item of a content with its value before and after a change.
 */
public interface IContentMetadataItemChange extends Serializable {
    public String getItemName();

    public Object getPreviousItemValue();

    public Object getLaterItemValue();
}
