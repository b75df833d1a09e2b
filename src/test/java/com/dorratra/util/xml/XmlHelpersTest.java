/*
 * Tests the XML helpers and the reflective XmlWriter. The first test checks that an error handler
 * reports a parse error through a feedback channel and still ends the parse. The second checks
 * that an entity resolver supplies entity text from class-path resources. The third round-trips a
 * Scale through a DOM element, read back with a node iterator. The writer tests compare exact
 * output strings: field names lose their f prefix, transient fields are left out, referenceable
 * objects become references and custom objects write themselves. Every parse test gets its own
 * DocumentBuilder from builder().
 */
package com.dorratra.util.xml;

import static org.junit.Assert.*;

import com.dorratra.util.Scale;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.version.VersionPrinter;
import com.dorratra.util.xmlserialization.ICustomXmlizable;
import com.dorratra.util.xmlserialization.IXmlReferenceable;
import com.dorratra.util.xmlserialization.IXmlWriter;
import com.dorratra.util.xmlserialization.IXmlizable;
import com.dorratra.util.xmlserialization.XmlException;
import com.dorratra.util.xmlserialization.XmlWriter;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class XmlHelpersTest {

    private static DocumentBuilder builder() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }

    @Test
    public void errorHandlerLogsTheLineAndStopsTheParse() throws Exception {
        // The proxy lambda below captures this list, so the test can read afterwards what the
        // handler logged.
        final List messages = new ArrayList();
        // Records what is logged as error; every other call returns false or null.
        IModuleFeedbackChannel feedback = (IModuleFeedbackChannel) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { IModuleFeedbackChannel.class }, (proxy, method, args) -> {
                if (method.getName().equals("error")) {
                    messages.add(args[0]);
                }
                // A proxy that returns null from a method declared to return primitive boolean
                // throws NullPointerException, so boolean methods get FALSE instead.
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            });
        DocumentBuilder builder = builder();
        // With these flags the test expects the handler to log the error and then rethrow it,
        // which is what ends the parse.
        builder.setErrorHandler(new BasicXMLErrorHandler(true, true, feedback));
        try {
            builder.parse(new InputSource(new StringReader("<a>\n<b></a>")));
            fail();
        } catch (SAXParseException expected) {
        }
        // Exactly one message means the handler logs once and then stops, rather than logging
        // again while the parser recovers.
        assertEquals(1, messages.size());
        String message = (String) messages.get(0);
        assertTrue(message, message.indexOf(" line 2 ") > 0);
    }

    @Test
    public void entitiesResolveFromClassResources() throws Exception {
        CustomResourceEntityResolver resolver = new CustomResourceEntityResolver(VersionPrinter.class, "/com/dorratra/properties/");
        // A system id whose file name has no matching resource resolves to null, which hands
        // resolution back to the parser.
        assertNull(resolver.resolveEntity(null, "http://example.invalid/none.dtd"));
        DocumentBuilder builder = builder();
        builder.setEntityResolver(resolver);
        // The test relies on only the file name of the system id,
        // VersionPrinterStrings.properties, being looked up under the resource folder; the host
        // and the x/ path are not used.
        Document doc = builder.parse(new InputSource(new StringReader(
            "<!DOCTYPE r [<!ENTITY s SYSTEM \"http://example.invalid/x/VersionPrinterStrings.properties\">]><r>&s;</r>")));
        NodeListIterator nodes = new NodeListIterator(doc.getDocumentElement());
        org.w3c.dom.Node node = nodes.nextNode();
        // The expanded entity is normally a text node, but if it stays an entity reference node,
        // its text sits in that node's first child.
        String text = node.getNodeValue() != null ? node.getNodeValue() : node.getFirstChild().getNodeValue();
        assertTrue(text, text.indexOf("Version_Printer_Release_And_Build_String=Release {0}") >= 0);
    }

    @Test
    public void scaleRoundTripsThroughADomElement() throws Exception {
        Document doc = builder().newDocument();
        Element root = doc.createElement("Chart");
        doc.appendChild(root);
        // This whitespace text node comes before the Scale element, so the iterator has to skip
        // non-element nodes to find it.
        root.appendChild(doc.createTextNode("\n  "));
        Scale scale = new Scale(1.5, 20.0, 0.0, 10.0, true, false, true, false);
        scale.doCreateDOMElement(doc, root);

        NodeListElementIterator children = new NodeListElementIterator(root);
        Element scaleElement = children.nextXMLElement();
        // doCreateDOMElement must add exactly one element under root.
        assertFalse(children.hasMoreElements());
        // The round trip passes only if reading the element back restores every constructor value
        // that Scale.equals compares.
        assertEquals(scale, new Scale(scaleElement));

        // Removing the first child leaves the element incomplete, so the reading constructor must
        // reject it with BadlyFormedXMLException.
        scaleElement.removeChild(scaleElement.getFirstChild());
        try {
            new Scale(scaleElement);
            fail();
        } catch (BadlyFormedXMLException expected) {
        }
    }

    /**
     * Expected output: fX is written as field X, fCache is left out, fAnchor becomes a Reference,
     * and fNote writes its own Note element.
     */
    public static class Point implements IXmlizable {
        private int fX = 3;
        /**
         * The < must come out escaped, as a&lt;b.
         */
        private String fLabel = "a<b";
        /**
         * Transient fields are not written at all.
         */
        private transient int fCache = 7;
        private Anchor fAnchor = new Anchor();
        private Note fNote = new Note();
    }

    public static class Anchor implements IXmlReferenceable {
        public String getXmlReferenceUID() {
            return "A1";
        }
    }

    public static class Note implements ICustomXmlizable {
        public void writeXML(IXmlWriter writer) throws XmlException {
            writer.startElement("Note");
            writer.writeAttribute("size", 2);
            writer.endElement();
        }
    }

    public static class Counts implements IXmlizable {
        private Integer fCount = Integer.valueOf(5);
        private Object fAny = "x";
        /**
         * In an array, the referenceable Anchor is written as a full Object with a UID attribute
         * rather than as a Reference, and the null item is written as the text NULL.
         */
        private Anchor[] fItems = { new Anchor(), null };
    }

    @Test
    public void writerWritesBoxedNumbersObjectsAndNullItems() throws Exception {
        StringWriter out = new StringWriter();
        new XmlWriter(out).writeElement("C", new Counts());
        // Nested classes show up in Type attributes under their binary names, with '$' between the
        // outer and inner class.
        String p = XmlHelpersTest.class.getName() + "$";
        // The expected text uses single quotes for readability; replace turns them into the double
        // quotes the writer emits, with no whitespace between elements.
        assertEquals(("<C><Object Type='" + p + "Counts'>"
            + "<Field Name='Count' Type='java.lang.Integer'><Value>5</Value></Field>"
            + "<Field Name='Any' Type='java.lang.Object'><Value>x</Value></Field>"
            + "<Field Name='Items' Type='[L" + p + "Anchor;'><Value><Array Length='2'>"
            + "<Object Type='" + p + "Anchor' UID='A1'/>NULL</Array></Value></Field>"
            + "</Object></C>").replace('\'', '"'), out.toString());
    }

    /**
     * Field names that lack the f prefix are written unchanged, as count and name.
     */
    public static class Unprefixed implements IXmlizable {
        private int count = 1;
        private String name = "n";
    }

    @Test
    public void writerKeepsFieldNamesWithoutThePrefix() throws Exception {
        StringWriter out = new StringWriter();
        new XmlWriter(out).writeElement("U", new Unprefixed());
        assertEquals(("<U><Object Type='" + XmlHelpersTest.class.getName() + "$Unprefixed'>"
            + "<Field Name='count' Type='int'><Value>1</Value></Field>"
            + "<Field Name='name' Type='java.lang.String'><Value>n</Value></Field>"
            + "</Object></U>").replace('\'', '"'), out.toString());
    }

    @Test
    public void writerWritesElementsAttributesAndObjects() throws Exception {
        StringWriter out = new StringWriter();
        XmlWriter writer = new XmlWriter(out);
        writer.startElement("Doc");
        // The double is written as 1.5, with no trailing digits.
        writer.writeAttribute("version", 1.5);
        // writeElement wraps the object's Object element in an element with the given name.
        writer.writeElement("Point", new Point());
        writer.startElement("Empty");
        // An element closed with nothing written inside it comes out self-closed, as <Empty/>.
        writer.endElement();
        writer.endElement();
        writer.close();
        String p = XmlHelpersTest.class.getName() + "$";
        assertEquals(("<Doc version='1.5'><Point><Object Type='" + p + "Point'>"
            + "<Field Name='X' Type='int'><Value>3</Value></Field>"
            + "<Field Name='Label' Type='java.lang.String'><Value>a&lt;b</Value></Field>"
            + "<Field Name='Anchor' Type='" + p + "Anchor'><Value><Reference TargetType='" + p + "Anchor' TargetUID='A1'/></Value></Field>"
            + "<Field Name='Note' Type='" + p + "Note'><Value><Note size='2'/></Value></Field>"
            + "</Object></Point><Empty/></Doc>").replace('\'', '"'), out.toString());
    }
}
