package com.dorratra.util.xmlserialization;

/**
 * An IXmlizable object that other objects may refer to by its UID.
 */
public interface IXmlReferenceable extends IXmlizable {

    String getXmlReferenceUID();
}
