package com.dorratra.rave.spec;

import java.io.Serializable;

/**
 * The value of a content, as text.
 */
public interface IContentValue extends Serializable {
    public String getStringValue();
}
