/*
 * Enumerates only the element children of a node list or element, skipping text, comment and other
 * node types. It wraps a NodeListIterator and keeps one element prefetched, so the next element is
 * found before it is asked for and hasMoreElements just tests whether that slot is non-null.
 */
package com.dorratra.util.xml;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeListElementIterator implements Enumeration { 
	private final NodeListIterator fHelperIterator;
	private Element fNextElement;

	public NodeListElementIterator(NodeList list) {
		fHelperIterator = new NodeListIterator(list);
		prefetchNextElement();
	}
	
	public NodeListElementIterator(Element element) {
		fHelperIterator = new NodeListIterator(element);
		prefetchNextElement();
	}
	
	/**
	 * Advances the helper until an element node turns up; when the helper runs out, the slot is
	 * set to null, which marks the end.
	 */
	private void prefetchNextElement() {
		while (true) {
			if (!fHelperIterator.hasMoreElements()) {
				fNextElement = null;
				break;
			} else {
				Node node = fHelperIterator.nextNode();
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					fNextElement = (Element) node;
					break;
				} 
			}
		}
	}

	/**
	 * @see java.util.Enumeration#hasMoreElements()
	 */
	public boolean hasMoreElements() {
		if (fNextElement != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public Element nextXMLElement() throws NoSuchElementException {
		if (!hasMoreElements()) {
			throw new NoSuchElementException();
		}
		Element rval = fNextElement;
		prefetchNextElement();
		return rval;
	}

	/**
	 * @see java.util.Enumeration#nextElement()
	 */
	public Object nextElement() throws NoSuchElementException {
		return nextXMLElement();
	}
}
