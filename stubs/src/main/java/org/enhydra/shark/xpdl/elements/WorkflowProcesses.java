// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLCollection;
import org.enhydra.shark.xpdl.XMLElement;
import org.w3c.dom.Element;

public class WorkflowProcesses extends XMLCollection<WorkflowProcess> {
	public WorkflowProcesses(XMLElement parent, Element node) {
		super(parent, node);
		for (Element e : children(node, "WorkflowProcess"))
			elements.add(new WorkflowProcess(this, e));
	}
}
