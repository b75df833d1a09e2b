/*
 * Declares a streaming XML writer: startElement opens an element, attributes and text go into it,
 * endElement closes it, and close ends the output. Objects are written whole with writeElement or
 * by reference with writeElementReference.
 */
package com.dorratra.util.xmlserialization;

/**
 * Writes XML: elements, attributes, text and IXmlizable objects.
 */
public interface IXmlWriter {

    void startElement(String name) throws XmlException;

    void writeElement(String name, IXmlizable element) throws XmlException;

    void writeElement(IXmlizable element) throws XmlException;

    /**
     * Takes an IXmlReferenceable, the type that exposes a UID for references.
     */
    void writeElementReference(String name, IXmlReferenceable element) throws XmlException;

    void writeElementReference(IXmlReferenceable element) throws XmlException;

    void writeAttribute(String attr, String value) throws XmlException;

    /**
     * One overload per primitive type lets callers pass numbers and booleans without converting
     * them to String first.
     */
    void writeAttribute(String attr, long value) throws XmlException;

    void writeAttribute(String attr, int value) throws XmlException;

    void writeAttribute(String attr, short value) throws XmlException;

    void writeAttribute(String attr, byte value) throws XmlException;

    void writeAttribute(String attr, boolean value) throws XmlException;

    void writeAttribute(String attr, float value) throws XmlException;

    void writeAttribute(String attr, double value) throws XmlException;

    void endElement() throws XmlException;

    void writeText(String text) throws XmlException;

    void close() throws XmlException;
}
