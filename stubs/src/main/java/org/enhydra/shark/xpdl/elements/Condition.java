// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLElement;
import org.w3c.dom.Element;

public class Condition extends XMLElement {
	public Condition(XMLElement parent, Element node) {
		super(parent, node);
	}

	/** CONDITION, OTHERWISE, EXCEPTION, DEFAULTEXCEPTION or empty. */
	public String getType() {
		return attr("Type");
	}
}
