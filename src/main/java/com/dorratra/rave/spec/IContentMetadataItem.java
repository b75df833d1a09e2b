package com.dorratra.rave.spec;

import java.io.Serializable;

/**
 * A named piece of metadata of a content, e.g. its size or digest.
 */
public interface IContentMetadataItem extends Serializable {
    public String getItemName();

    public Object getItemValue();
}
