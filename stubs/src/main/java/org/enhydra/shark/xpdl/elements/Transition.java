// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLCollectionElement;
import org.enhydra.shark.xpdl.XMLElement;
import org.w3c.dom.Element;

public class Transition extends XMLCollectionElement {
	public Transition(XMLElement parent, Element node) {
		super(parent, node);
	}

	public String getFrom() {
		return attr("From");
	}

	public String getTo() {
		return attr("To");
	}

	public Condition getCondition() {
		return new Condition(this, child("Condition"));
	}
}
