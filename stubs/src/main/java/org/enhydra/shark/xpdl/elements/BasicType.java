// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLElement;
import org.w3c.dom.Element;

public class BasicType extends XMLElement {
	public BasicType(XMLElement parent, Element node) {
		super(parent, node);
	}

	/** STRING, FLOAT, INTEGER, REFERENCE, DATETIME, BOOLEAN or PERFORMER. */
	public String getType() {
		return attr("Type");
	}
}
