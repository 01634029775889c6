// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLCollectionElement;
import org.enhydra.shark.xpdl.XMLElement;
import org.w3c.dom.Element;

public class ActivitySet extends XMLCollectionElement {
	private final Activities activities;

	public ActivitySet(XMLElement parent, Element node) {
		super(parent, node);
		activities = new Activities(this, child("Activities"));
	}

	public int size() {
		return activities.size();
	}

	public Activity get(int i) {
		return activities.get(i);
	}
}
