// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLElement;
import org.w3c.dom.Element;

public class ParticipantType extends XMLElement {
	public ParticipantType(XMLElement parent, Element node) {
		super(parent, node);
	}

	/** RESOURCE_SET, RESOURCE, ROLE, ORGANIZATIONAL_UNIT, HUMAN or SYSTEM. */
	public String getType() {
		return attr("Type");
	}
}
