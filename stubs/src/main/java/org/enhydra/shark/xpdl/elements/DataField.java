// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLElement;
import org.enhydra.shark.xpdl.XMLCollectionElement;
import org.w3c.dom.Element;

public class DataField extends XMLCollectionElement {
	public DataField(XMLElement parent, Element node) {
		super(parent, node);
	}

	public String getDescription() {
		return childText("Description");
	}

	public String getInitialValue() {
		return childText("InitialValue");
	}

	/** Mode of a formal parameter: IN, OUT or INOUT (IN when not given). */
	public String getMode() {
		return attr("Mode").length() == 0 ? "IN" : attr("Mode");
	}

	public boolean getIsArray() {
		return "TRUE".equalsIgnoreCase(attr("IsArray"));
	}

	public DataType getDataType() {
		return new DataType(this, child("DataType"));
	}

	public ExtendedAttributes getExtendedAttributes() {
		return new ExtendedAttributes(this, child("ExtendedAttributes"));
	}
}
