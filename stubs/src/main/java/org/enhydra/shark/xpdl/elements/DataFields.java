// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLCollection;
import org.enhydra.shark.xpdl.XMLElement;
import org.w3c.dom.Element;

public class DataFields extends XMLCollection<DataField> {
	public DataFields(XMLElement parent, Element node) {
		super(parent, node);
		for (Element e : children(node, "DataField"))
			elements.add(new DataField(this, e));
	}

	public DataField getDataField(String id) {
		return getCollectionElement(id);
	}
}
