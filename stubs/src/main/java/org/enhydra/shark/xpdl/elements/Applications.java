// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLCollection;
import org.enhydra.shark.xpdl.XMLElement;
import org.w3c.dom.Element;

public class Applications extends XMLCollection<Application> {
	public Applications(XMLElement parent, Element node) {
		super(parent, node);
		for (Element e : children(node, "Application"))
			elements.add(new Application(this, e));
	}

	public Application getApplication(String id) {
		return getCollectionElement(id);
	}
}
