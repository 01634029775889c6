// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.xpdl;

import org.w3c.dom.Element;

/** An XPDL element with an Id attribute. */
public class XMLCollectionElement extends XMLElement {
	public XMLCollectionElement(XMLElement parent, Element node) {
		super(parent, node);
	}

	public String getId() {
		return attr("Id");
	}

	public String getName() {
		return attr("Name");
	}
}
