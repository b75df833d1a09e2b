/*
 * Adapts a DOM NodeList to an Enumeration, returning its nodes in index order. The length is read
 * once at construction, so later changes to a live list do not change how many nodes are returned.
 */
package com.dorratra.util.xml;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeListIterator implements Enumeration {
	final private NodeList fList;
	final private int fTotalCount;
	private int fCurrentIndex;

	
	public NodeListIterator(NodeList list) {
		super();
		fList = list;
		fTotalCount = fList.getLength();
		fCurrentIndex = 0;
	}
	
	public NodeListIterator(Element element) {
		this(element.getChildNodes());
	}

	/**
	 * @see java.util.Enumeration#hasMoreElements()
	 */
	public boolean hasMoreElements() {
		if( fCurrentIndex < fTotalCount ) {
			return true;
		} else {
			return false;
		}
	}

	public Node nextNode() throws NoSuchElementException {
		if( !hasMoreElements() ) {
			throw new NoSuchElementException();
		} else {
			// The index is read and then incremented, so the first call returns item 0 and the
			// last returns item fTotalCount - 1.
			return fList.item(fCurrentIndex++);
		}
	}

	/**
	 * @see java.util.Enumeration#nextElement()
	 */
	public Object nextElement() throws NoSuchElementException {
		return nextNode();
	}
}
