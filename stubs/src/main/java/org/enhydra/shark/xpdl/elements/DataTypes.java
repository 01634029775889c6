// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLElement;
import org.w3c.dom.Element;

public class DataTypes extends XMLElement {
	public DataTypes(XMLElement parent, Element node) {
		super(parent, node);
	}

	public BasicType getBasicType() {
		return new BasicType(this, child("BasicType"));
	}

	/** Name of the chosen type element (BasicType, EnumerationType, ...). */
	public String getChoosenTypeName() {
		for (String t : new String[] { "BasicType", "EnumerationType", "DeclaredType", "SchemaType", "ExternalReference",
				"RecordType", "UnionType", "ArrayType", "ListType" }) {
			if (child(t) != null)
				return t;
		}
		return "";
	}
}
