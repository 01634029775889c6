// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.xpdl.elements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.xpdl.XMLCollectionElement;
import org.enhydra.shark.xpdl.XMLElement;
import org.w3c.dom.Element;

public class WorkflowProcess extends XMLCollectionElement {
	public WorkflowProcess(XMLElement parent, Element node) {
		super(parent, node);
	}

	public Package getPackage() {
		return (Package) parent.getParent();
	}

	public Activities getActivities() {
		return new Activities(this, child("Activities"));
	}

	public Activity getActivity(String id) {
		return getActivities().getActivity(id);
	}

	public ActivitySets getActivitySets() {
		return new ActivitySets(this, child("ActivitySets"));
	}

	public Transitions getTransitions() {
		return new Transitions(this, child("Transitions"));
	}

	public DataFields getDataFields() {
		return new DataFields(this, child("DataFields"));
	}

	/** A data field of the process, or else of its package. */
	public DataField getDataField(String id) {
		DataField df = getDataFields().getDataField(id);
		return df != null ? df : getPackage().getDataFields().getDataField(id);
	}

	/** Formal parameters (read like data fields: Id, DataType); their Mode is IN, OUT or INOUT. */
	public List<DataField> getFormalParameters() {
		List<DataField> l = new ArrayList<DataField>();
		for (Element e : children(child("FormalParameters"), "FormalParameter"))
			l.add(new DataField(this, e));
		return l;
	}

	/** Package data fields, formal parameters and process data fields by id (the process ones win). */
	public Map<String, XMLCollectionElement> getAllVariables() {
		Map<String, XMLCollectionElement> m = new LinkedHashMap<String, XMLCollectionElement>();
		for (DataField df : getPackage().getDataFields().toElements())
			m.put(df.getId(), df);
		for (DataField df : getFormalParameters())
			m.put(df.getId(), df);
		for (DataField df : getDataFields().toElements())
			m.put(df.getId(), df);
		return m;
	}

	public Participants getParticipants() {
		return new Participants(this, child("Participants"));
	}

	public Participant getParticipant(String id) {
		Participant p = getParticipants().getParticipant(id);
		return p != null ? p : getPackage().getParticipant(id);
	}

	public ExtendedAttributes getExtendedAttributes() {
		return new ExtendedAttributes(this, child("ExtendedAttributes"));
	}
}
