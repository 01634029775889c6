// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.xpdl;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** An XPDL element read from the DOM. */
public class XMLElement {
	protected final XMLElement parent;
	protected final Element node;

	public XMLElement(XMLElement parent, Element node) {
		this.parent = parent;
		this.node = node;
	}

	public XMLElement getParent() {
		return parent;
	}

	public String toValue() {
		return node == null ? "" : node.getTextContent().trim();
	}

	public boolean isEmpty() {
		return node == null || (!node.hasChildNodes() && !node.hasAttributes());
	}

	public String toString() {
		return toValue();
	}

	protected String attr(String name) {
		return node == null ? "" : node.getAttribute(name);
	}

	protected Element child(String name) {
		List<Element> l = children(node, name);
		return l.isEmpty() ? null : l.get(0);
	}

	protected Element path(String... names) {
		Element e = node;
		for (int i = 0; e != null && i < names.length; i++) {
			List<Element> l = children(e, names[i]);
			e = l.isEmpty() ? null : l.get(0);
		}
		return e;
	}

	protected String childText(String name) {
		Element e = child(name);
		return e == null ? "" : e.getTextContent().trim();
	}

	public static List<Element> children(Element e, String name) {
		List<Element> l = new ArrayList<Element>();
		if (e == null)
			return l;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(localName(n)))
				l.add((Element) n);
		}
		return l;
	}

	private static String localName(Node n) {
		String s = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
		return s.substring(s.indexOf(58) + 1);
	}
}
