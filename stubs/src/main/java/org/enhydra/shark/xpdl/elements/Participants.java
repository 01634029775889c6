// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLCollection;
import org.enhydra.shark.xpdl.XMLElement;
import org.w3c.dom.Element;

public class Participants extends XMLCollection<Participant> {
	public Participants(XMLElement parent, Element node) {
		super(parent, node);
		for (Element e : children(node, "Participant"))
			elements.add(new Participant(this, e));
	}

	public Participant getParticipant(String id) {
		return getCollectionElement(id);
	}
}
