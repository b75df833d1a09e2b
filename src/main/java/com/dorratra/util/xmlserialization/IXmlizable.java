package com.dorratra.util.xmlserialization;

/**
 * Marks an object that XmlWriter may write; unless it is an ICustomXmlizable, its fields are
 * written by reflection.
 */
public interface IXmlizable {
}
