// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLCollectionElement;
import org.enhydra.shark.xpdl.XMLElement;
import org.w3c.dom.Element;

public class Application extends XMLCollectionElement {
	public Application(XMLElement parent, Element node) {
		super(parent, node);
	}

	public ExtendedAttributes getExtendedAttributes() {
		return new ExtendedAttributes(this, child("ExtendedAttributes"));
	}
}
