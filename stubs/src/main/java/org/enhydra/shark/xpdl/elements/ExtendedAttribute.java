// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLElement;
import org.w3c.dom.Element;

public class ExtendedAttribute extends XMLElement {
	public ExtendedAttribute(XMLElement parent, Element node) {
		super(parent, node);
	}

	public String getName() {
		return attr("Name");
	}

	public String getVValue() {
		return node.hasAttribute("Value") ? attr("Value") : toValue();
	}
}
