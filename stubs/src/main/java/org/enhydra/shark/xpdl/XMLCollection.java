// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.xpdl;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** A list of XPDL elements (e.g. Activities). */
public class XMLCollection<T extends XMLElement> extends XMLElement {
	protected final List<T> elements = new ArrayList<T>();

	public XMLCollection(XMLElement parent, Element node) {
		super(parent, node);
	}

	public int size() {
		return elements.size();
	}

	public boolean isEmpty() {
		return elements.isEmpty();
	}

	public T get(int i) {
		return elements.get(i);
	}

	@SuppressWarnings("unchecked")
	public void add(XMLElement e) {
		elements.add((T) e);
	}

	public List<T> toElements() {
		return new ArrayList<T>(elements);
	}

	public T getCollectionElement(String id) {
		for (T e : elements) {
			if (e instanceof XMLCollectionElement && id != null && id.equals(((XMLCollectionElement) e).getId()))
				return e;
		}
		return null;
	}
}
