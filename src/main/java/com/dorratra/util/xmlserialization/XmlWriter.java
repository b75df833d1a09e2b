package com.dorratra.util.xmlserialization;

import com.dorratra.utilities.properties.Messages;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Stack;

public class XmlWriter implements IXmlWriter {

    private Writer writer;
    /**
     * Holds the names of open elements; endElement pops one, and close() reports an error if any
     * remain.
     */
    private Stack stack;
    /**
     * Attributes for the current opening tag are buffered here until the tag is finished with ">"
     * or "/>", which is why attributes must precede text or child elements.
     */
    private StringBuffer attrs;
    /**
     * True while the current element has no text, child or attributes, so endElement can write
     * "/>" instead of a closing tag.
     */
    private boolean empty;
    private boolean closed;

    /**
     * Creates a new XmlWriter Object
     *
     * @param writer used for streaming to storage
     */
    public XmlWriter(Writer writer) {
        this.writer = writer;
        // Starts true so the first startElement has no pending opening tag to finish with ">".
        closed = true;
        stack = new Stack();
    }

    /*************************************************************************
     * Methods used during Marshaling
     ************************************************************************/

    /**
     * Writes an XML opening tag.
     */
    public void startElement(String name) throws XmlException {
        try {
            // Finishes the parent's opening tag first; the parent is then no longer empty only if
            // attributes were written, so a parent with children but no attributes relies on the
            // child's endElement clearing the flag.
            closeOpeningTag();
            closed = false;
            writer.write("<");
            writer.write(name);
            stack.add(name);
            empty = true;
        } catch (IOException ioe) {
            throw new XmlException(ioe);
        }
    }

    /**
     * Writes an xmlizable object as an element. Performs a startElement, then
     * the writeElement method, then an endElement.
     *
     * @param name tag name
     * @param element the java object to be saved
     */
    public void writeElement(String name, IXmlizable element) throws XmlException {
        startElement(name);
        writeElement(element);
        endElement();
    }

    /**
     * Writes an xmlizable object as an element. If the element implements
     * ICustomXmlizable, its writeXML method will be called. If not, java
     * reflection is used to write the fields. Clients are advised to call the
     * writeElement(name, element) method or sequentially call three other
     * methods instead: startElement method, then this writeElement method, and
     * then the endElement method.
     *
     * @param element the java object to be saved
     */
    public void writeElement(IXmlizable element) throws XmlException {
        if (element == null) {
            // A null element is written as the text "NULL" inside the enclosing tag, with no child
            // element.
            writeText("NULL");
        } else if (element instanceof ICustomXmlizable) {
            ((ICustomXmlizable) element).writeXML(this);
        } else {
            writeJavaObjectByReflection(element);
        }
    }

    /**
     * Write an java object by java reflection; this method writes the tags it
     * needs. It ignore fields that are labeled static and transient.
     *
     * @param obj the java object to be saved
     */
    private void writeJavaObjectByReflection(Object obj) throws XmlException {
        if (obj == null) {
            writeText("NULL");
            return;
        }
        try {
            startElement("Object");
            writeAttribute("Type", obj.getClass().getName());
            if (obj instanceof IXmlReferenceable) {
                IXmlReferenceable referencableElement = (IXmlReferenceable) obj;
                writeAttribute("UID", referencableElement.getXmlReferenceUID());
            }
            Class currentClass = obj.getClass();
            // Walks up the class hierarchy so inherited fields are written too, subclass fields
            // first.
            while (!currentClass.equals(Object.class)) {
                Field[] fields = currentClass.getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    if (Modifier.isTransient(field.getModifiers()))
                        continue;
                    if (Modifier.isStatic(field.getModifiers()))
                        continue;
                    // Needed to read private fields; without it field.get throws
                    // IllegalAccessException.
                    field.setAccessible(true);
                    startElement("Field");
                    Class type = field.getType();
                    writeAttribute("Name", stripFieldNamePrefix(field.getName()));
                    writeAttribute("Type", type.getName());
                    startElement("Value");
                    // Number.class.isAssignableFrom(type) matches Number and its subclasses such
                    // as Integer or Long, so boxed number fields are written as text; fields of a
                    // supertype of Number, such as Object, are written as text too.
                    if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type.isAssignableFrom(Number.class) || type.equals(String.class)) {
                        // Primitive types or String primitives are automatically wrapped in element nodes
                        Object val = field.get(obj);
                        writeText(val == null ? "NULL" : val.toString());
                    } else if (type.isArray()) {
                        // Use java reflection to get length of the array.  Iterate through each
                        // array item and write it as an object node.
                        Object arr = field.get(obj);
                        if (arr != null) {
                            startElement("Array");
                            int arrLen = Array.getLength(arr);
                            // Length is written before the items so a reader can size the array; a
                            // zero-length array still gets an Array element.
                            writeAttribute("Length", arrLen);
                            for (int j = 0; j < arrLen; j++) {
                                // Each item is written as a full Object element; a null item is
                                // written as the text "NULL".
                                writeJavaObjectByReflection(Array.get(arr, j));
                            }
                            endElement();
                        } else {
                            writeText("NULL");
                        }
                    } else if (List.class.isAssignableFrom(type)) {
                        // Iterate through each list item and write it as an object node
                        List list = (List) field.get(obj);
                        if (list != null) {
                            startElement("List");
                            int arrLen = list.size();
                            writeAttribute("Length", arrLen);
                            for (int j = 0; j < arrLen; j++) {
                                writeJavaObjectByReflection(list.get(j));
                            }
                            endElement();
                        } else {
                            writeText("NULL");
                        }
                    } else if (IXmlReferenceable.class.isAssignableFrom(type)) {
                        // Write the element for the class that is referencable
                        writeElementReference((IXmlReferenceable) field.get(obj));
                    } else if (IXmlizable.class.isAssignableFrom(type)) {
                        // Write the element for the class that is xmlizable
                        writeElement((IXmlizable) field.get(obj));
                    } else {
                        // Any other field type aborts the whole write; output already sent to the
                        // writer stays there.
                        throw new XmlException(Messages.getString("XmlWriter.UnsupportedTypeError_Log", //$NON-NLS-1$
                                type.getName(), obj.getClass().getName(), field.getName()));
                    }
                    // Closes Value, then Field, in the reverse order they were opened.
                    endElement();
                    endElement();
                }
                currentClass = currentClass.getSuperclass();
            }
            // Closes the Object element opened at the top of this method.
            endElement();
        } catch (IllegalAccessException e) {
            throw new XmlException(e);
        }
    }

    /**
     * Strips the old "f" off of a field name. For now, use this simple
     * convention. Names without the prefix are kept as they are.
     *
     * @param name field name to strip field name prefix from.
     */
    private String stripFieldNamePrefix(String name) {
        // Example: "fCount" becomes "Count"; "count" stays "count".
        if (name == null) {
            return null;
        }
        if (name.startsWith("f")) //$NON-NLS-1$
        {
            return name.substring("f".length()); //$NON-NLS-1$
        }
        return name;
    }

    /**
     * A Reference is a special case in Xml writing. It is essentially a link to
     * another node in our xml file. This method wraps the reference in an
     * element with the given name.
     *
     * @param name reference element name
     * @param element the object wrapped into the xml tag
     */
    public void writeElementReference(String name, IXmlReferenceable element) throws XmlException {
        startElement(name);
        writeElementReference(element);
        endElement();
    }

    /**
     * A Reference is a special case in Xml writing. It is essentially a link to
     * another node in our xml file, written as the target's type and UID.
     *
     * @param element adds this element as a reference
     */
    public void writeElementReference(IXmlReferenceable element) throws XmlException {
        if (element == null) {
            writeText("NULL");
        } else {
            startElement("Reference");
            writeAttribute("TargetType", element.getClass().getName());
            writeAttribute("TargetUID", element.getXmlReferenceUID());
            endElement();
        }
    }

    /**
     * Writes an XML attribute of the enclosing tag. Must be called before
     * writeText.
     */
    public void writeAttribute(String attr, String value) throws XmlException {
        if (attrs == null) {
            attrs = new StringBuffer();
        }
        attrs.append(" ");
        attrs.append(attr);
        attrs.append("=\"");
        // A null value is passed through escapeXml as null and appended as the text "null".
        attrs.append(escapeXml(value));
        attrs.append("\"");
    }

    /**
     * Writes an XML attribute of the enclosing tag. Must be called before
     * writeText.
     */
    public void writeAttribute(String attr, long value) throws XmlException {
        writeAttribute(attr, Long.toString(value));
    }

    /**
     * Writes an XML attribute of the enclosing tag. Must be called before
     * writeText.
     */
    public void writeAttribute(String attr, int value) throws XmlException {
        writeAttribute(attr, Integer.toString(value));
    }

    /**
     * Writes an XML attribute of the enclosing tag. Must be called before
     * writeText.
     */
    public void writeAttribute(String attr, short value) throws XmlException {
        writeAttribute(attr, Short.toString(value));
    }

    /**
     * Writes an XML attribute of the enclosing tag. Must be called before
     * writeText.
     */
    public void writeAttribute(String attr, byte value) throws XmlException {
        writeAttribute(attr, Byte.toString(value));
    }

    /**
     * Writes an XML attribute of the enclosing tag. Must be called before
     * writeText.
     */
    public void writeAttribute(String attr, boolean value) throws XmlException {
        writeAttribute(attr, Boolean.toString(value));
    }

    /**
     * Writes an XML attribute of the enclosing tag. Must be called before
     * writeText.
     */
    public void writeAttribute(String attr, float value) throws XmlException {
        writeAttribute(attr, Float.toString(value));
    }

    /**
     * Writes an XML attribute of the enclosing tag. Must be called before
     * writeText.
     */
    public void writeAttribute(String attr, double value) throws XmlException {
        writeAttribute(attr, Double.toString(value));
    }

    // /////////////////////////////////////////////////////
    // Methods used just for Marshaling
    // /////////////////////////////////////////////////////

    /**
     * Writes a closing XML tag.
     */
    public void endElement() throws XmlException {
        try {
            // More endElement calls than startElement calls end here rather than with an
            // EmptyStackException.
            if (stack.empty()) {
                throw new XmlException(Messages.getString("XmlWriter.XmlException_Log")); //$NON-NLS-1$
            }
            String name = (String) stack.pop();
            if (name != null) {
                // Attributes are flushed here because an element without content never had its
                // opening tag finished by closeOpeningTag.
                if (empty) {
                    writeAttributes();
                    writer.write("/>");
                } else {
                    writer.write("</");
                    writer.write(name);
                    writer.write(">");
                }
                // Marks the parent as having content, so the parent is closed with a full closing
                // tag.
                empty = false;
                closed = true;
            }
        } catch (IOException ioe) {
            throw new XmlException(ioe);
        }
    }

    /**
     * Writes the XML element value of the enclosing tag.
     */
    public void writeText(String text) throws XmlException {
        try {
            // Text closes the opening tag first; attributes written after this would land on the
            // next tag instead.
            closeOpeningTag();
            empty = false;
            writer.write(escapeXml(text));
        } catch (IOException ioe) {
            throw new XmlException(ioe);
        }
    }

    /**
     * Should be called after all xml output is complete to check for any
     * unclosed tags.
     */
    public void close() throws XmlException {
        if (!stack.empty()) {
            // Only the innermost unclosed tag is named in the message.
            throw new XmlException(Messages.getString("XmlWriter.UnclosedTagsError_Log", stack.pop())); //$NON-NLS-1$
        }
    }

    // Helper function which writes closing angle bracket and attributes of
    // an opening XML tag.
    private void closeOpeningTag() throws IOException {
        // Makes repeated calls harmless; the ">" is written only once per opening tag.
        if (!closed) {
            writeAttributes();
            closed = true;
            writer.write(">");
        }
    }

    // Helper function which writes the collected attributes of
    // an XML tag, if any have been set.
    private void writeAttributes() throws IOException {
        if (attrs != null) {
            writer.write(attrs.toString());
            // Clears the buffer so the next element starts with no attributes.
            attrs.setLength(0);
            // Once attributes were written, the element is not closed with "/>" a second time.
            empty = false;
        }
    }

    /**
     * Replaces the five XML predefined entities with their entity references.
     */
    private static String escapeXml(String text) {
        // Callers append the result, so a null input shows up in the output as "null".
        if (text == null)
            return null;
        StringBuffer buff = new StringBuffer(text.length());
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (chars[i]) {
            case '"':
                buff.append("&quot;");
                break;
            case '&':
                buff.append("&amp;");
                break;
            case '\'':
                buff.append("&apos;");
                break;
            case '<':
                buff.append("&lt;");
                break;
            case '>':
                buff.append("&gt;");
                break;
            default:
                buff.append(chars[i]);
            }
        }
        return buff.toString();
    }
}
