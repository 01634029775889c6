// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLElement;
import org.w3c.dom.Element;

public class DataType extends XMLElement {
	public DataType(XMLElement parent, Element node) {
		super(parent, node);
	}

	/** The DataType element itself holds the type choice. */
	public DataTypes getDataTypes() {
		return new DataTypes(this, node);
	}

	public String getJavaType() {
		DataTypes dts = getDataTypes();
		String chosen = dts.getChoosenTypeName();
		if ("EnumerationType".equals(chosen))
			return "java.lang.String";
		if (!"BasicType".equals(chosen))
			return "java.lang.Object";
		String t = dts.getBasicType().getType();
		if ("FLOAT".equals(t))
			return "java.lang.Double";
		if ("INTEGER".equals(t))
			return "java.lang.Long";
		if ("DATETIME".equals(t))
			return "java.util.Date";
		if ("BOOLEAN".equals(t))
			return "java.lang.Boolean";
		if ("REFERENCE".equals(t))
			return "java.lang.Object";
		return "java.lang.String";
	}
}
