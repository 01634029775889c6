// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLCollection;
import org.enhydra.shark.xpdl.XMLElement;
import org.w3c.dom.Element;

public class ExtendedAttributes extends XMLCollection<ExtendedAttribute> {
	public ExtendedAttributes(XMLElement parent, Element node) {
		super(parent, node);
		for (Element e : children(node, "ExtendedAttribute"))
			elements.add(new ExtendedAttribute(this, e));
	}

	public boolean containsElement(String name) {
		return getFirstExtendedAttributeForName(name) != null;
	}

	public ExtendedAttribute getFirstExtendedAttributeForName(String name) {
		for (ExtendedAttribute ea : elements) {
			if (ea.getName().equals(name))
				return ea;
		}
		return null;
	}
}
