package com.dorratra.util.xmlserialization;

/**
 * An IXmlizable object that writes itself.
 */
public interface ICustomXmlizable extends IXmlizable {

    void writeXML(IXmlWriter writer) throws XmlException;
}
