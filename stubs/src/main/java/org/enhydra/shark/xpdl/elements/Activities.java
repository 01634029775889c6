// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLCollection;
import org.enhydra.shark.xpdl.XMLElement;
import org.w3c.dom.Element;

public class Activities extends XMLCollection<Activity> {
	public Activities(WorkflowProcess parent) {
		this(parent, null);
	}

	public Activities(XMLElement parent, Element node) {
		super(parent, node);
		for (Element e : children(node, "Activity"))
			elements.add(new Activity(this, e));
	}

	public Activity getActivity(String id) {
		return getCollectionElement(id);
	}
}
